// Stand-in for the gnu.nmea library (GGA packet), written from the app's callers only.
package unnamed;

import gnu.nmea.Geocoordinate;

/**
 * GGA (fix data): $--GGA,time,lat,N/S,lon,E/W,quality,satellites,HDOP,altitude,M,separation,M,
 * correction age,station id.
 */
public class GgaPacket extends FixedArray {

    public GgaPacket(String[] fields) {
        // UTC time, position, fix quality, satellites in use, HDOP, altitude, correction age.
        super(7);
        if (!(fields[0].startsWith("$") && fields[0].endsWith("GGA"))) {
            throw new IllegalArgumentException("Cannot make GGA packet from " + fields[0]);
        }
        if (fields.length != 14 && fields.length != 15) {
            throw new IllegalArgumentException("Wrong number of parameters: " + fields.length);
        }
        this.items[0] = new UtcTime(fields[1]);
        this.items[1] = new Geocoordinate(fields[2], fields[3], fields[4], fields[5]);
        this.items[2] = fields[6].isEmpty() ? 0 : Integer.parseInt(fields[6]);
        this.items[3] = fields[7].isEmpty() ? 0 : Integer.parseInt(fields[7]);
        this.items[4] = fields[8].isEmpty() ? Double.NaN : Double.parseDouble(fields[8]);
        this.items[5] = fields[9].isEmpty() ? Double.NaN : Double.parseDouble(fields[9]);
        // Seconds since the last differential correction; -1 when the field is empty.
        this.items[6] = fields[13].isEmpty() ? -1 : (int) Double.parseDouble(fields[13]);
    }

    public UtcTime getUtcTime() {
        return (UtcTime) this.items[0];
    }

    public Geocoordinate getPosition() {
        return (Geocoordinate) this.items[1];
    }

    public int getFixQuality() {
        return (Integer) this.items[2];
    }

    public int getSatelliteCount() {
        return (Integer) this.items[3];
    }

    public double getHdop() {
        return (Double) this.items[4];
    }

    public double getAltitude() {
        return (Double) this.items[5];
    }

    public int getCorrectionAge() {
        return (Integer) this.items[6];
    }
}
