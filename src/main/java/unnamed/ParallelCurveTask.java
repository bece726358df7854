/*
 * Builds polygons offset from a point list by growing multiples of spacing and hands each one,
 * turned into a Curve2D, to an optional listener.
 */
package unnamed;

import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.PolygonAndCurveClipper;

import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

public class ParallelCurveTask implements Runnable {

	public List<Point2D> points;
	public double spacing;
	public ShapeCallback listener = null;

	public ParallelCurveTask(List<Point2D> points, double spacing) {
		this.points = points;
		this.spacing = spacing;
	}

	public void setListener(ShapeCallback listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// max becomes the largest distance() result measured against the first point.
		double diff;
		double max = 0;
		for (Point2D point2D : points) {
			diff = point2D.distance(points.get(0));
			if (diff > max) {
				max = diff;
			}
		}
		max /= spacing;
		// Truncating and adding one sets the last offset index: a farthest distance of 25 with
		// spacing 10 gives 2.5, then 3, so offsets 0, -10, -20 and -30 are tried.
		max = ((int) max) + 1;
		for (int i = 0; i <= max; i++) {
			List<Point2D> parallelPolygon = PolygonAndCurveClipper.getParallelPolygon(
					points,
					-spacing * i,
					true,
					0.15);
			// A polygon that is missing or has fewer than three points ends all remaining offsets,
			// not just this one.
			if (parallelPolygon == null || parallelPolygon.size() < 3) {
				break;
			}
			Curve2D curve2D = new Curve2D();
			for (Point2D point2D : parallelPolygon) {
				curve2D.addPoint(point2D);
			}
			curve2D.buildXml(true);
			if (listener != null && curve2D.getPoints().size() > 2) {
				// The listener receives the curve XML, its reduced points, a line from the first
				// to the last curve point, and the offset index i.
				listener.onPointsReady(
						curve2D.getXml(),
						curve2D.getReducedPoints(),
						new CurveLine(new Line2D(curve2D.getPoints().get(0), curve2D.getPoints()
							.get(curve2D.getPoints().size() - 1))),
						i);
			}
		}
	}

}
