package hu.ralnovik.pico;

public class ISOMessage extends PICOMessage {

    /**
     * Generates a new ISOMessage with the specified payload.
     *
     * @param messageData the raw data for this message.
     * @return the new ISOMessage
     */
    public static ISOMessage make(byte[] messageData) {
        ISOMessage isoMsg = new ISOMessage();
        isoMsg.sentenceType = "$ISO";
        // The array is stored as passed; sequenceNumber is its length, and null throws.
        isoMsg.payload = messageData;
        isoMsg.sequenceNumber = messageData.length;
        return isoMsg;
    }

}
