// Stand-in for the gnu.nmea library (SentenceHandler), written from the app's callers only.
package gnu.nmea;

import unnamed.FixedArray;
import unnamed.GgaPacket;
import unnamed.GsaPacket;
import unnamed.HeadingPacket;
import unnamed.RmcPacket;
import unnamed.TiltPacket;

/**
 * Checks and splits NMEA 0183 sentences and turns them into packets.
 */
public class SentenceHandler {

    /**
     * True when the sentence ends in "*hh" and hh is the XOR of all characters between the
     * leading '$' and the '*'.
     */
    public static boolean checksum(String sentence) {
        if (sentence == null) {
            return false;
        }
        String s = sentence.trim();
        int star = s.lastIndexOf('*');
        if (!s.startsWith("$") || star < 1 || star + 3 != s.length()) {
            return false;
        }
        int sum = 0;
        for (int i = 1; i < star; i++) {
            sum ^= s.charAt(i);
        }
        try {
            return Integer.parseInt(s.substring(star + 1), 16) == sum;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Splits the sentence into its fields (the first being the "$" tag) and builds the packet for
     * its type: GGA, GSA, RMC, VTG (heading and speed) and HPR (heading, pitch and roll).
     * Returns null when the checksum failed or the type is none of these.
     */
    public static FixedArray makePacket(String sentence, boolean checksumCorrect) {
        if (!checksumCorrect) {
            return null;
        }
        String s = sentence.trim();
        int star = s.lastIndexOf('*');
        if (star >= 0) {
            s = s.substring(0, star);
        }
        String[] fields = s.split(",", -1);
        String tag = fields[0];
        if (!tag.startsWith("$") || tag.length() < 6) {
            return null;
        }
        switch (tag.substring(tag.length() - 3)) {
            case "GGA":
                return new GgaPacket(fields);
            case "GSA":
                return new GsaPacket(fields);
            case "RMC":
                return new RmcPacket(fields);
            case "VTG":
                return new HeadingPacket(fields);
            case "HPR":
                return new TiltPacket(fields);
            default:
                return null;
        }
    }
}
