/*
 * Builds a $CFG message whose payload is the text SYNCPERIOD, a comma and the period. For example,
 * period 500 gives SYNCPERIOD,500, which is 14 bytes, so messageId is 14.
 */
package hu.ralnovik.mcu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CFGMessage  extends Message2 {
    public static CFGMessage makeSync(int period) {
        CFGMessage temp = new CFGMessage();
        String cfgString = "SYNCPERIOD," + String.valueOf(period);

        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try {
            s.write(cfgString.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }

        temp.type = "$CFG";
        temp.payload = s.toByteArray();
        temp.messageId = temp.payload.length;

        return temp;
    }
}
