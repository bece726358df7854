package hu.ralnovik.mcu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A raw CAN frame sent through the MCU link as "$PCAN,len,payload". The payload has the layout
 * the CAN parsers read back: a 4-byte big-endian id, one length byte, then the data.
 */
public class PCANMessage extends Message2 {

    public PCANMessage() {}

    public PCANMessage(Message2 copy) {
        super(copy);
    }

    /**
     * Example: id 500 with data {0x01} gives the payload 00 00 01 F4 01 01. Only the low 8 bits of
     * the data length are written.
     */
    public static PCANMessage makePCAN(int id, byte[] data) {
        PCANMessage tmp = new PCANMessage();
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        try {
            s.write(idToByteArray(id));
            s.write(data.length);
            s.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        tmp.type = "$PCAN";
        tmp.payload = s.toByteArray();
        tmp.messageId = tmp.payload.length;
        return tmp;
    }
}
