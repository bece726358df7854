/*
 * Computes angles in degrees between 2D vectors, or between vectors built from points, either
 * against a stored reference vector or through static overloads. Each result is a plain difference
 * of two direction angles and is not normalized, so it can be negative.
 */
package hu.ralnovik.coordinatesystem;

import math.geom2d.Angle2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;

public class VectorsAngleCalculator
{
    public Vector2D vector;

    /**
     * Any NullPointerException from Angle2D.angle yields 0.0, so a caller cannot tell a missing
     * vector from a zero angle. Other results are converted to degrees.
     */
    public double getAngleBetween(final Vector2D vector2)
    {
        double angle = 0.0;
        try
        {
            angle = Angle2D.angle(this.vector, vector2);
        }
        catch (NullPointerException e)
        {
            return 0.0;
        }
        return Math.toDegrees(angle);
    }

    public double getAngleTo(final Vector2D vector1)
    {
        double rad1 = 0.0;
        double rad2 = 0.0;
        try
        {
            rad1 = this.vector.angle();
            rad2 = vector1.angle();
        }
        catch (NullPointerException e)
        {
            return 0.0;
        }
        // The factor converts radians to degrees, as Math.toDegrees does. A null stored vector or
        // a null argument gives 0.0.
        return (rad1 - rad2) * 57.29577951308232;
    }

    public VectorsAngleCalculator(final Vector2D vector2Dref)
    {
        super();
        this.vector = vector2Dref;
    }

    public VectorsAngleCalculator() {}
    
    public static double getAngle(final Point2D localA, final Point2D localB)
    {
        // The vector runs from localB to localA, so the result is that direction in degrees.
        final Vector2D vector = new Vector2D(localA.x()- localB.x(), localA.y()- localB.y());
        return vector.angle() * 57.29577951308232;
    }

    public static double getAngle(final Vector2D vector2Dref, final Point2D localB)
    {
        double rad1 = 0.0;
        double rad2 = 0.0;
        rad1 = vector2Dref.angle();
        // localB is read as a vector from the origin, not relative to vector2Dref.
        final Vector2D vector = new Vector2D(localB.x(), localB.y());
        rad2 = vector.angle();
        return (rad1 - rad2) * 57.29577951308232;
    }

    public static double getAngle(final Vector2D vector1, final Vector2D vector2)
    {
        return (vector1.angle() - vector2.angle()) * 57.29577951308232;
    }

    public static double getAngle(final Point2D origo, final Point2D pointA, final Point2D pointB)
    {
        if (origo == null || pointA == null || pointB == null)
        {
            return 0.0;
        }
        final Vector2D vector1 = new Vector2D(origo.x() - pointA.x(), origo.y() - pointA.y());
        final Vector2D vector2 = new Vector2D(origo.x() - pointB.x(), origo.y() - pointB.y());
        // Both vectors point from pointA and pointB toward origo, and the sign flip yields
        // angle(vector2) minus angle(vector1). If those are 0 and π/2 rad, the result is (0 - 90)
        // * -1 = 90.
        return getAngle(vector1, vector2) * -1.0;
    }
}
