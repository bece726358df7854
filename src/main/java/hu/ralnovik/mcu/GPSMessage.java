/*
 * Copies raw GPS bytes into a $GPS message and sets messageId to the byte count. An empty array
 * gives an empty payload and messageId 0.
 */
package hu.ralnovik.mcu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class GPSMessage extends Message2 {
    public static GPSMessage makeGPS(byte[] gpsString) {
        GPSMessage m = new GPSMessage();

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try {
            s.write(gpsString);
        } catch (IOException e) {
            e.printStackTrace();
        }

        m.type = "$GPS";
        m.payload = s.toByteArray();
        m.messageId = m.payload.length;

        return m;
    }

}
