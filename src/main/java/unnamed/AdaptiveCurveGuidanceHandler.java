package unnamed;

import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.CurveReducer;
import hu.ralnovik.navigation.NavigationState;
import hu.ralnovik.navigation.SmartGuidanceHelper;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.AffineTransform2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.conic.Circle2D;
import math.geom2d.line.Line2D;
import math.geom2d.polygon.LinearRing2D;

/**
 * Handler that adapts navigation guidance to the driven path.
 *
 * This class tracks recent location updates, builds a guidance ring
 * around the direction of travel and runs the guidance calculations
 * on a background thread.
 */
public class AdaptiveCurveGuidanceHandler extends BaseNavigationController implements NavigationListener {
    public Curve2D curve;
    public boolean wasGuiding;

    // Ring geometry and related objects
    public LinearRing2D guideRing;
    public Line2D guideLine;
    public Circle2D arrivalCircle;
    public Line2D headingLine;
    public Point2D averagePoint;
    public List<Point2D> recentPoints;
    public int segmentIndex;
    public List<List<Point2D>> segments;
    public final String className = AdaptiveCurveGuidanceHandler.class.getName();


    /**
     * Starts with one empty segment so the first guided update already has a list at
     * segments.get(segmentIndex) to append to.
     */
    public AdaptiveCurveGuidanceHandler(double width, boolean isVisible) {
        curve = null;
        this.width = width;
        recentPoints = new ArrayList<Point2D>();
        segmentIndex = 0;
        segments = new ArrayList<List<Point2D>>();
        List<Point2D> newSegment = new ArrayList<Point2D>();
        segments.add(newSegment);
        wasGuiding = false;
    }

    @Override
    public void onNewNavigationCurve(String routeName, List<Point2D> points, CurveLine path, Integer fragment) {
        // A route is rebuilt only from two or more points; otherwise the previous curve stays in
        // use. The listener is notified in both cases with the points as received.
        if (points != null && points.size() > 1) {
            curve = new Curve2D();
            for (Point2D point : points) {
                curve.addPoint(point);
            }
            curve.reducePoints();
        }

        if (listener != null) {
            listener.onNewNavigationCurve(routeName, points, path, fragment);
        }
    }

    @Override
    public void onNavigationLineUpdated(List<Point2D> points, Point2D point, double bearing, Integer segmentId, CurveLine path) {
        // No specific handling required for points added by the listener.
    }

    @Override
    public void setReferenceLine(List<ReferencePoint> points, Point2D currentPoint) {
        // No specific handling required for plan updates in this handler.
    }

    @Override
    public void onNewHelperCurve(String routeName, List<Point2D> points, int status, Integer fragment, boolean recalculating) {
        // No specific handling required for status changes in this handler.
    }

    @Override
    public void onInnerHeadlandClosestLine(int level) {
        // No specific handling required for level changes in this handler.
    }

    @Override
    public void onLineDeletionRequested(boolean isActive, boolean isValid, boolean isWarning) {
        // No specific handling required for flags changes in this handler.
    }

    @Override
    public void onGuidanceReset() {
        // No specific handling required when navigation stops in this handler.
    }

    /**
     * Records every update in the recent-point buffer, but only records and recalculates while
     * state is NAVIGATION_INFO_PROVIDING. The first paused update after guiding closes
     * the current segment.
     */
    @Override
    public void updatePosition(ParcelablePoint coords) {
        // Current user location as Point2D
        Point2D current = coords.toPoint2D();

        // Keep the most recent points for averaging
        if (recentPoints.size() > 5)
            recentPoints.remove(0);
        // At six points the oldest is removed before this add, so the buffer never holds more than
        // six.
        recentPoints.add(current);

        if (state == NavigationState.NAVIGATION_INFO_PROVIDING) {
            wasGuiding = true;

            // Forward update to listener with distance to nearest line
            if (curve != null) {
                double guideOffset = curve.distanceTo(current);
                Line2D guidingLine = curve.getClosestLine();
                if (listener != null && guidingLine != null) {
                    // The offset is passed negated and the segment id is always 0.
                    listener.onNavigationLineUpdated(curve.getPoints(), current, -guideOffset, 0, new CurveLine(guidingLine));
                }
            }

            // Store current position for future curvature analysis
            segments.get(segmentIndex).add(current);
            // Until five recent points exist, averagePoint stays null, and updateGuideGeometry
            // then clears the ring and the arrival circle.
            if (recentPoints.size() > 4) {
                averagePoint = SmartGuidanceHelper.calculateAverageLastPoint(recentPoints);
                headingLine = new Line2D(averagePoint, current);
            }
            // May run on every update while averagePoint is still null, because the ring is not
            // built until then.
            if (guideRing == null)
                updateGuideGeometry(current);

            // Skip recalculation while still inside the arrival circle
            if (arrivalCircle != null) {
                if (arrivalCircle.isInside(current)) {
                    return;
                }
                // Rebuilding also moves the radius-5 arrival circle to the current position, so
                // the next recalculation waits until the position leaves that new circle.
                updateGuideGeometry(current);

                // Simplify the recorded segment
                List<Point2D> simplifiedCurve = CurveReducer.reduce(segments.get(segmentIndex), 0.05);
                // The reduced list replaces the recorded one, so later points are appended to the
                // reduced list.
                segments.set(segmentIndex, simplifiedCurve);

                // Run the guidance calculation on a background thread.

                AdaptiveCalculationsRunnable calculationsRunnable = new AdaptiveCalculationsRunnable(
                        this, copySegments(segments), new LinearRing2D(guideRing.vertices()), guideLine, width, current, 0.05
                );
                new Thread(calculationsRunnable).start();
            }
        } else if (state == NavigationState.NAVIGATION_GUIDING_PAUSED) {
            // Only the first paused update after guiding does this. Clearing wasGuiding makes
            // later paused updates leave the segments untouched.
            if (wasGuiding) {
                List<Point2D> segment = segments.get(segmentIndex);
                segment.add(current);

                if (segment.size() < 2) {
                    segments.remove(segmentIndex);
                }
                segmentIndex++;
                List<Point2D> newSegment = new ArrayList<Point2D>();
                segments.add(newSegment);
            }
            wasGuiding = false;
        }
    }

    /**
     * Builds a closed ring whose first and last vertex are both corner, and an arrival circle of
     * radius 5 around location. Without averagePoint both are cleared, and updatePosition skips
     * recalculation.
     */
    public final void updateGuideGeometry(Point2D location) {
        if (averagePoint == null) {
            guideRing = null;
            arrivalCircle = null;
            return;
        }
        Vector2D v = headingLine.direction().normalize();

        Line2D headAtOrigin = headingLine.transform(AffineTransform2D.createTranslation(headingLine.direction()));

        // New corner point of our guidance ring
        Point2D corner = headAtOrigin.p1.translate(v.x(), v.y());

        // Second point 25 units away from the corner
        Vector2D right = headingLine.direction().normalize().opposite().times(25);
        Point2D rightPoint = corner.translate(right.x(), right.y());

        Line2D bottom = new Line2D(rightPoint, corner);

        Line2D left = headAtOrigin.parallel(-50);
        Line2D right2 = headAtOrigin.parallel(50);

        guideLine = new Line2D(left.p1, right2.p1).parallel(1.);

        // leftRing and rightRing start from the same points as leftG and rightG and are then
        // replaced by the ends of ringLine.
        Point2D leftG = bottom.parallel(-2 * width).p1;
        Point2D rightG = bottom.parallel(2 * width).p1;
        Point2D leftRing = bottom.parallel(-2 * width).p1;
        Point2D rightRing = bottom.parallel(2 * width).p1;

        Line2D ringLine = new Line2D(leftRing, rightRing).parallel(-80);
        leftRing = ringLine.p1;
        rightRing = ringLine.p2;

        // Update or create the guide ring polyline
        if (guideRing != null)
            guideRing.clearVertices();
        else
            guideRing = new LinearRing2D();
        // An existing ring object is reused rather than replaced.
        guideRing.addVertex(corner);
        guideRing.addVertex(leftG);
        guideRing.addVertex(leftRing);
        guideRing.addVertex(rightRing);
        guideRing.addVertex(rightG);
        guideRing.addVertex(corner);

        arrivalCircle = new Circle2D(location, 5);
    }

    private static List<List<Point2D>> copySegments(List<List<Point2D>> source) {
        List<List<Point2D>> copy = new ArrayList<List<Point2D>>(source.size());
        for (List<Point2D> segment : source) {
            copy.add(new ArrayList<Point2D>(segment));
        }
        return copy;
    }


}
