package hu.ralnovik.bluetooth;

import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

/**
 * Sends the stored receiver settings over the Bluetooth link. The code holds a command set only for
 * the Novatel receiver (NovatelConfig); other sources get no commands.
 */
public class ReceiverConfig {
  public static final String logTag = ReceiverConfig.class.getName();

  /**
   * An error reply is answered by sending the configuration again while the attempt counter is at
   * most this value.
   */
  public static final int MAX_ATTEMPTS = 3;

  public static void configure(BluetoothConnectionSignleton btSingleton) {
    int gpsSource = UserSettingsSingleton.getInstance().getGpsSource();
    FileLog.i(logTag, "configure(), source: " + gpsSource);
    if (gpsSource == GpsSources.LOCATION_NOVATELAGSTAR_BLUETOOTH_GPS_SOURCE.getCode()) {
      NovatelConfig.sendConfigCommands(btSingleton, toNovatelUpdateRate(UserSettingsSingleton.getInstance().getGpsUpdateRatePositionValue()));
    }
  }

  /**
   * Called after the receiver answered "<ERROR:"; attempt is the number of configurations sent so
   * far.
   */
  public static void onError(BluetoothConnectionSignleton btSingleton, int attempt) {
    FileLog.i(logTag, "onError(), attempt: " + attempt);
    if (attempt <= MAX_ATTEMPTS) {
      configure(btSingleton);
    }
  }

  /**
   * The update rate list runs from 1 Hz at position 0 upwards, one Hz a step. NovatelConfig takes
   * 1 to 4 for 10, 5, 2 and 1 Hz; other rates give 0, which it does not send.
   */
  public static int toNovatelUpdateRate(int ratePosition) {
    switch (ratePosition + 1) {
      case 10:
        return 1;
      case 5:
        return 2;
      case 2:
        return 3;
      case 1:
        return 4;
      default:
        return 0;
    }
  }
}
