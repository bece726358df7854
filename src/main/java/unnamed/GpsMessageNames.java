/*
 * Holds the navigation measurement message type name in a public, non-final static field.
 */
package unnamed;

public class GpsMessageNames {
    public static String gpsNavMeasType = "GPS_NAV_MEAS";
}
