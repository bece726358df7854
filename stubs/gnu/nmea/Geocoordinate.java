// Stand-in for the gnu.nmea library (Geocoordinate), written from the app's callers only.
package gnu.nmea;

/**
 * A position given in NMEA form: latitude "ddmm.mmmm" with N/S, longitude "dddmm.mmmm" with E/W.
 * Empty fields (no fix) give 0.
 */
public class Geocoordinate {

    public double latitude;
    public double longitude;

    public Geocoordinate(String latitude, String northSouth, String longitude, String eastWest) {
        this.latitude = toDegrees(latitude) * ("S".equals(northSouth) ? -1 : 1);
        this.longitude = toDegrees(longitude) * ("W".equals(eastWest) ? -1 : 1);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    private static double toDegrees(String value) {
        if (value == null || value.isEmpty()) {
            return 0;
        }
        double v = Double.parseDouble(value);
        double degrees = Math.floor(v / 100);
        return degrees + (v - degrees * 100) / 60.0;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }
}
