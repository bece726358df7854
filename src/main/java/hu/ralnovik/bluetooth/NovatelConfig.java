/*
 * Sends one GGA logging command over the shared link, picking the output period from an
 * update-rate code: 1 to 4 give 0.1, 0.2, 0.5 and 1 s, that is 10, 5, 2 and 1 Hz.
 */
package hu.ralnovik.bluetooth;

import hu.ralnovik.sync.FileLog;

public class NovatelConfig {
  public static final String logTag = NovatelConfig.class.getName();

  /**
   * Any code other than 1 to 4 sends nothing and logs nothing.
   */
  public static void sendConfigCommands(BluetoothConnectionSignleton btSingleton, int updateRate) {

    if (updateRate == 1) {
      btSingleton.write("log gpggalong ontime 0.1\r\n".getBytes());
      FileLog.i(logTag, "log gpggalong ontime 10Hz - command sent");

    } else if (updateRate == 2) {
      btSingleton.write("log gpggalong ontime 0.2\r\n".getBytes());
      FileLog.i(logTag, "log gpggalong ontime 5Hz - command sent");

    } else if (updateRate == 3) {
      btSingleton.write("log gpggalong ontime 0.5\r\n".getBytes());
      FileLog.i(logTag, "log gpggalong ontime 2Hz- command sent");

    } else if (updateRate == 4) {
      btSingleton.write("log gpggalong ontime 1\r\n".getBytes());
      FileLog.i(logTag, "log gpggalong ontime 1Hz- command sent");
    }

  }

}
