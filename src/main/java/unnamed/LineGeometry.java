package unnamed;

import math.geom2d.AffineTransform2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.line.StraightLine2D;

/**
 * Represents a geometry that can be geometrically understood as a line.
 */
public interface LineGeometry extends CurveSegment {
    /**
     * Narrowed return type, so a transformed line still offers getLine, getPoint and getVector.
     */
    LineGeometry transform(AffineTransform2D transform);

    /**
     * Returns a straight line representation.
     */
    StraightLine2D getLine();

    /**
     * Getting a location point in the space
     */
    Point2D getPoint();

    /**
     * Getting direction vector of a line
     */
    Vector2D getVector();

    double getLength();
}
