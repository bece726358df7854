package hu.ralnovik.coordinategenerator;

import android.location.Location;

/**
 * CoordinateDistanceCalculator
 * calculates distance between coordinates
 *
 */
public class CoordinateDistanceCalculator {

  /**
   * calculates distance between coordinates in meters (haversine formula)
   */
  public static double distanceBetween(Location first, Location second) {

    double lat1 = first.getLatitude();
    double lon1 = first.getLongitude();
    double lat2 = second.getLatitude();
    double lon2 = second.getLongitude();
    // The result is in kilometres until the final multiplication by 1000 turns it into metres.
    int R = 6371; // Radius of the earth in km
    double dLat = (lat2 - lat1) * Math.PI / 180;
    double dLon = (lon2 - lon1) * Math.PI / 180;
    double a =
            Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                    Math.sin(dLon / 2) * Math.sin(dLon / 2) *
                            Math.cos(lat1 * Math.PI / 180) * Math.cos(lat2 * Math.PI / 180);
    // c is the central angle in radians; the atan2 form stays stable for nearly identical points.
    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    double d = R * c;
    return d * 1000.0;


  }

}
