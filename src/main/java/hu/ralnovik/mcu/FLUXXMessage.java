/*
 * Wraps a string as a $FLUXX message with the payload length as messageId, or rewraps a parsed
 * Message2 that shares its fields.
 */
package hu.ralnovik.mcu;

public class FLUXXMessage extends Message2 {
    public static FLUXXMessage make(String s) {
        FLUXXMessage tmp = new FLUXXMessage();
        tmp.type = "$FLUXX";
        tmp.payload = s.getBytes();
        tmp.messageId = tmp.payload.length;
        return tmp;
    }

    public FLUXXMessage() {}

    public FLUXXMessage(Message2 copy) {
        super(copy);
    }
}
