/*
 * Static geometry helpers: one maps the distance from a base point to a ring index counted in
 * widths, the other finds the polyline segment closest to a position.
 */
package hu.ralnovik.navigation;

import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.CurveLine;

public class PivotGuidanceHelper {

    public static int getClosestCircleIndex(Point2D base_position, Point2D own_position, double width) {
        // With distance 25 and width 10, Math.round(2.5) gives 3, and subtracting 1 gives index 2;
        // any distance under 1.5 widths is clamped to 0.
        int baseIndex = (int) Math.round(base_position.distance(own_position) / width) - 1;
        if(baseIndex < 0)
            baseIndex = 0;
        return baseIndex;
    }

    public static int getClosestCircleIndex(Point2D base_position, Point2D own_position, double width, double rotation) {
        // The rotation is subtracted before dividing. For example, distance 25, rotation 5 and
        // width 10 give round(2.0) - 1 = 1.
        int baseIndex = (int) Math.round((base_position.distance(own_position) - rotation) / width) - 1;
        if(baseIndex < 0)
            baseIndex = 0;
        return baseIndex;
    }

    public static CurveLine getClosestSectionOfCurve(Point2D position, List<Point2D> points) {
        // Segments farther than 9999 are never chosen, and a list with fewer than two points
        // returns null.
        double dist = 9999d;
        CurveLine baseline = null;
        for (int i = 0, j = 1; j < points.size(); i++,j++) {
            Line2D line = new Line2D(points.get(i), points.get(j));
            double d = line.distance(position);
            // Because the comparison is <=, a later segment wins a tie.
            if(d <= dist) {
                dist = d;
                baseline = new CurveLine(line);
            }
        }

        return baseline;
    }

}
