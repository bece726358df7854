package unnamed;

import java.util.List;

import math.geom2d.Point2D;

/**
 * A simple interface to get the data from the parser class
 */
public interface ShapeCallback {
    /**
     * The epsg code is boxed, so callers can pass null.
     */
    void onPointsReady(
            String varName,
            List<Point2D> points,
            CurveLine curveLine,
            Integer epsg
    );
}
