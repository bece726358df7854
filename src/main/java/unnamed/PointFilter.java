/*
 * Adds coordinate evaluation and a point containment test to CurveSegment.
 */
package unnamed;

import org.openawt.geom.Point2D;

public interface PointFilter extends CurveSegment {

    double evaluate(double x, double y);

    boolean contains(Point2D point);

}
