// Stand-in for the gnu.nmea library (RMC packet), written from the app's callers only.
package unnamed;

import gnu.nmea.Geocoordinate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * RMC (recommended minimum data): $--RMC,time,status,lat,N/S,lon,E/W,speed knots,course,ddmmyy,
 * magnetic variation,E/W[,mode[,navigation status]].
 */
public class RmcPacket extends FixedArray {

    public RmcPacket(String[] fields) {
        // UTC time, position, speed over ground in knots, UTC date.
        super(4);
        if (!(fields[0].startsWith("$") && fields[0].endsWith("RMC"))) {
            throw new IllegalArgumentException("Cannot make RMC packet from " + fields[0]);
        }
        if (fields.length < 12 || fields.length > 14) {
            throw new IllegalArgumentException("Wrong number of parameters: " + fields.length);
        }
        this.items[0] = new UtcTime(fields[1]);
        this.items[1] = new Geocoordinate(fields[3], fields[4], fields[5], fields[6]);
        this.items[2] = fields[7].isEmpty() ? Double.NaN : Double.parseDouble(fields[7]);
        this.items[3] = new Date(parseDate(fields[9]));
    }

    public UtcTime getUtcTime() {
        return (UtcTime) this.items[0];
    }

    public Geocoordinate getPosition() {
        return (Geocoordinate) this.items[1];
    }

    public double getSpeedKnots() {
        return (Double) this.items[2];
    }

    public Date getUtcDate() {
        return (Date) this.items[3];
    }

    /**
     * "ddmmyy" as milliseconds since the epoch at UTC midnight; years 80-99 are 19yy, the others
     * 20yy. An empty field gives 0 (the epoch).
     */
    private static long parseDate(String date) {
        if (date.isEmpty()) {
            return 0;
        }
        int day = Integer.parseInt(date.substring(0, 2));
        int month = Integer.parseInt(date.substring(2, 4));
        int year = Integer.parseInt(date.substring(4, 6));
        year += year >= 80 ? 1900 : 2000;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }
}
