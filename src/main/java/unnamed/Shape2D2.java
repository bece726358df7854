/*
 * Serializable interface for 2D shapes: containment tests by coordinates or by point, emptiness, a
 * bounding box, and unsigned and signed distances.
 */
package unnamed;

import java.io.Serializable;

import math.geom2d.Box2D;

import org.openawt.geom.Point2D;

public abstract interface Shape2D2 extends Serializable {
    boolean containsCoords(double x, double y);
    boolean contains(Point2D pos);
    boolean isEmpty();
    Box2D getBounds();
    double distanceTo(Point2D point);

    double signedDistanceTo(double x, double y);
}
