/*
 * Produces a roll-compensated position. The lateral inclination is smoothed into the static
 * currentLean and turned into a sideways offset of vehicleWidth·sin(lean). That offset is rotated
 * by the bearing and subtracted from the given coordinates.
 */
package hu.ralnovik.coordinategenerator;

import math.geom2d.Point2D;

/**
 * LeanCorrection
 *
 */
public class LeanCorrection {


  public static double currentLean;
  public static double smoothing;

  public static LeanCorrection instance;

  public static LeanCorrection getInstance(int frequency) {
    if (instance == null) {
      // Smoothing is fixed by the first getInstance call only; frequency 10 gives 0.1, so each
      // call moves currentLean 10% toward inclinationX.
      smoothing = frequency / 100.f;
      instance = new LeanCorrection();
    }
    return instance;
  }

  public Point2D applyCorrection(double vehicleWidth, double xCoord, double yCoord, double lean, double inclinationX, double bearing) {

    Point2D correctedCoordinates =  new Point2D(0, 0);
    Point2D result = new Point2D();

    if (Double.isNaN(bearing)) {
      bearing = 0.0f;
    }

    //use smoothing
    currentLean = currentLean * (1 - smoothing) + inclinationX * smoothing;


    //correcting the calculation with the roll information
    result = new Point2D(result.x(), vehicleWidth * Math.sin(Math.toRadians(0.0)));
    // The y component is always 0 because sin(0) is 0; with width 2 and lean 30°, x becomes 1.
    result = new Point2D(vehicleWidth * Math.sin(Math.toRadians(currentLean)), result.y());

    double HeadRad = Math.toRadians(bearing);
    // The offset is rotated by the heading in radians before being subtracted below.
    correctedCoordinates = new Point2D(-result.x() * Math.sin(HeadRad) + result.y() * Math.cos(HeadRad), correctedCoordinates.y());
    correctedCoordinates = new Point2D(correctedCoordinates.x(), result.x() * Math.cos(HeadRad) + result.y() * Math.sin(HeadRad));

    correctedCoordinates = new Point2D(-correctedCoordinates.x() + xCoord, correctedCoordinates.y());
    correctedCoordinates = new Point2D(correctedCoordinates.x(), -correctedCoordinates.y() + yCoord);

    return correctedCoordinates;

  }

}
