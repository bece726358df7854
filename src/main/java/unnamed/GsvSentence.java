/*
 * Builds a GSV satellite sentence from comma-split NMEA fields into a fixed array of 7 slots.
 * Slots 0 to 2 hold the three header fields (total messages, message number, satellites in view).
 * The slots after them hold one group of four fields per satellite listed in this message.
 */
package unnamed;

public class GsvSentence extends FixedArray {

    public GsvSentence(String[] fieldVal) {
        super(7);
        if (!(fieldVal[0].startsWith("$G") && fieldVal[0].endsWith("GSV")))
            throw new IllegalArgumentException("Cannot make GSV packet from " + fieldVal[0]);
        // The lengths 8, 12, 16 and 20 are the tag plus three header fields plus four fields for
        // each of 1 to 4 satellites.
        if (fieldVal.length != 8 && fieldVal.length != 12 && fieldVal.length != 16 && fieldVal.length != 20)
            throw new IllegalArgumentException("Wrong number of parameters: " + fieldVal.length);

        for (int i = 0; i < 3; i++) {
            items[i] = new NmeaField(fieldVal[i + 1]);
        }

        // each satellite takes four consecutive fields
        for (int i = 0; i < getSatelliteCount(); i++) {
            NmeaField[] v = new NmeaField[4];
            for (int j = 0; j < 4; j++) {
                v[j] = new NmeaField(fieldVal[4 * i + j + 4]);
            }
            items[i + 3] = new NmeaFieldGroup(v);
        }
    }


    public int getSatelliteCount() {
        // Each GSV message lists at most four satellites. For example, 10 in view on message 3
        // gives 10 - 4 * 2 = 2.
        return Math.min(((NmeaField) items[2]).intValue() - 4 * (((NmeaField) items[1]).intValue() - 1), 4);
    }
}
