package hu.ralnovik.pico;

public class GPSMessage extends PICOMessage {

    /**
     * Creates a new GPSMessage with the given payload.
     *
     * @param payload the payload for the GPSMessage.
     * @return the new GPSMessage.
     */
    public static GPSMessage make(byte[] payload) {
        GPSMessage gpsMsgOut = new GPSMessage();
        gpsMsgOut.sentenceType = "$GPS";
        // The array is stored as passed; sequenceNumber is its length, and null throws.
        gpsMsgOut.payload = payload;
        gpsMsgOut.sequenceNumber = payload.length;
        return gpsMsgOut;
    }

}
