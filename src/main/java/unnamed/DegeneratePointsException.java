package unnamed;

import math.geom2d.Point2D;

/**
 * <p> A <code>DegeneratePointsException</code> signals a set of
 * degenerate points. </p>
 */
public class DegeneratePointsException extends RuntimeException {
	
	/**
	 * Unchecked, so callers need not declare it; the points are not stored.
	 */
	public DegeneratePointsException(Point2D firstPoint, Point2D secondPoint, Point2D thirdPoint) {
		
	}

}
