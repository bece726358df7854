/*
 * Filters incoming fixes before they are used. Each update first feeds the shared
 * MeterCoordinateSystemCalculator singleton and refreshes the cached metric point. It then rejects
 * near-zero coordinates and accepts a fix only when it reports a speed of at least minimumSpeed
 * and below 100.
 */
package hu.ralnovik.coordinategenerator;

import android.location.Location;

import hu.ralnovik.usersettings.UserSettingsSingleton;

import math.geom2d.Point2D;

import unnamed.ParcelablePoint;

/**
 * CoordinateValidator
 * helper class to validate coordinates
 *
 */
public class CoordinateValidator {

  public static double minimumSpeed = 0.49f;
  public Location lastLocation = null;
  public Point2D point = null;

  public CoordinateValidator() {

    // minimumSpeed is static, so every new validator overwrites the threshold for all instances
    // with the configured minimum speed.
    minimumSpeed = UserSettingsSingleton.getInstance().getAutosteeringConfig().minSpeed;

  }

  public static boolean isRealLocation(double longitude, double latitude) {

    // Both coordinates must exceed 1e-9 degrees in magnitude, so a fix at (0, 47.2) counts as not
    // real.
    return Math.abs(longitude) > 0.000000001 && Math.abs(latitude) > 0.000000001;

  }

  public static boolean isRealLocation(Location loc) {

    return Math.abs(loc.getLongitude()) > 0.000000001 && Math.abs(loc.getLatitude()) > 0.000000001;

  }

  public Point2D getPoint() {
    return point;
  }

  public synchronized boolean updateLocation(Location newLocation) {

    if (newLocation == null)
      return false;

    // The metric position is updated before any validity check, so rejected fixes still move the
    // calculator.
    MeterCoordinateSystemCalculator.getInstance().updateFromLocation(newLocation);

    ParcelablePoint pplFormat = MeterCoordinateSystemCalculator.getInstance().getCurrentPosition();

    // If the calculator has no position, point keeps its previous value.
    if(pplFormat != null){
      point = pplFormat.toPoint2D();
    }

    if (!isRealLocation(newLocation)) {
      return false;
    }

    // With minimumSpeed 0.49, a fix reporting 0.3 m/s falls through and returns false.
    if (newLocation.hasSpeed()) {
      //have speed
      //check for validity
      if (newLocation.getSpeed() < 100.0 && newLocation.getSpeed() >= minimumSpeed) {
        //valid coordinate
        lastLocation = new Location(newLocation);
        return true;
      }
    }

    // Only the first real fix without a valid speed is stored; later slow fixes leave lastLocation
    // unchanged.
    if (lastLocation == null) {
      //first real coordinate, still cannot use, because no valid speed
      lastLocation = new Location(newLocation);
    }

    return false;

  }

}
