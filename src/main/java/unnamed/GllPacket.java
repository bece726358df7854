/*
 * Builds a GLL record from NMEA sentence fields that were split into an array. Any other sentence
 * id or field count is rejected with IllegalArgumentException.
 */
package unnamed;

import gnu.nmea.Geocoordinate;

public class GllPacket extends FixedArray {
    public GllPacket(String[] fields) {
        super(3);
        // Accepts any id that starts with $G and ends with GLL, plus exactly $LCGLL. Fields 1 to 4
        // form the coordinate, field 5 the time, and field 6 the status, where only "A" gives
        // true.
        if((fields[0].startsWith("$G") && fields[0].endsWith("GLL")) || fields[0].equals("$LCGLL")) {
            if(fields.length == 7 || fields.length == 8) {
                this.items[0] = new Geocoordinate(fields[1], fields[2], fields[3], fields[4]);
                this.items[1] = new UtcTime(fields[5]);
                this.items[2] = new NavStatus(fields[6].equals("A"), "Active");
            } else {
                throw new IllegalArgumentException("Wrong number of parameters: " + fields.length);
            }
        } else {
            throw new IllegalArgumentException("Cannot make GLL packet from " + fields[0]);
        }
    }
}
