package hu.ralnovik.pico;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class CANMessage extends PICOMessage {

    /**
     * A convenience constructor which creates a new CANMessage for the given id and payload.
     *
     * @param pgn the id for this message.
     * @param payload the data for this message in an array of bytes.
     * @return a new CANMessage for the given parameters.
     */
    public static CANMessage make(long pgn, byte payload[]) {
        CANMessage canMsg = new CANMessage();

        // ----- generate the raw bytes payload for the message -----
        ByteArrayOutputStream payloadBytes = new ByteArrayOutputStream();
        try {
            // Layout: a 4-byte big-endian id, one length byte, then the payload. Example: id 1053
            // gives 00 00 04 1D.
            payloadBytes.write(idToByteArray(pgn));
            // Only the low 8 bits of the length are written, and a null payload throws here.
            payloadBytes.write(payload.length);
            payloadBytes.write(payload);
            payloadBytes.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        canMsg.sentenceType = "$CAN";
        canMsg.payload = payloadBytes.toByteArray();
        // This is the total raw length, payload plus 5.
        canMsg.sequenceNumber = canMsg.payload.length;
        return canMsg;
    }

    public static final byte[] idToByteArray(long id) {
        return new byte[] {(byte) (id >>> 24), (byte) (id >>> 16), (byte) (id >>> 8),
                (byte) id};
    }


}
