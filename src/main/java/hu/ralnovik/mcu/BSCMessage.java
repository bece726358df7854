package hu.ralnovik.mcu;

import java.util.Locale;

/**
 * Section controller commands sent through the MCU link as "$BSC,len,payload" frames. The payload
 * is the same command text that the Wi-Fi link sends, e.g. "RMS1" or "SFV0250".
 */
public class BSCMessage extends Message2 {

    public BSCMessage() {}

    public BSCMessage(Message2 copy) {
        super(copy);
    }

    /**
     * Wraps the command text as it is. As with the other outbound messages, messageId is the
     * payload length in bytes.
     */
    public static BSCMessage make(String command) {
        BSCMessage tmp = new BSCMessage();
        tmp.type = "$BSC";
        tmp.payload = command.getBytes();
        tmp.messageId = tmp.payload.length;
        return tmp;
    }

    public static BSCMessage makeRMS(int state) {
        return make("RMS" + state);
    }

    /**
     * The node id is padded to two digits: node 3 with state 1 gives "RSS03,1".
     */
    public static BSCMessage makeRSS(int nodeId, int state) {
        return make(String.format(Locale.ENGLISH, "RSS%02d,%d", nodeId, state));
    }

    /**
     * The value is already scaled by 100 and is padded to four digits: 50 gives "SFV0050".
     */
    public static BSCMessage makeSFV(int value) {
        return make(String.format(Locale.ENGLISH, "SFV%04d", value));
    }

    public static BSCMessage makeSPV(int value) {
        return make(String.format(Locale.ENGLISH, "SPV%04d", value));
    }

    public static BSCMessage makeDPV() {
        return make("DPV");
    }

    public static BSCMessage makeIPV() {
        return make("IPV");
    }

    /**
     * One digit per section after the count: 3 with {1, 0, 1} gives "MSS3,101".
     */
    public static BSCMessage makeMSS(int sectionCount, int[] states) {
        StringBuilder builder = new StringBuilder("MSS").append(sectionCount).append(',');
        for (int state : states) {
            builder.append(state);
        }
        return make(builder.toString());
    }
}
