/*
 * Guides around a single pivot point, taken from reference point A or, failing that, from the
 * first position received while providing navigation info. Curve events from upstream rebuild the
 * local curve and are forwarded to the inherited listener. Each updatePosition reports the
 * distance to that curve. In NAVIGATION_INFO_PROVIDING it also creates one PivotGuidanceCalculator
 * on the pivot and runs it on a new thread for each position. Lines the guider reports collect in
 * lines.
 */
package hu.ralnovik.navigation;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.BaseNavigationController;
import unnamed.CurveLine;
import unnamed.NavigationListener;
import unnamed.ParcelablePoint;
import unnamed.PivotGuidanceCalculator;
import unnamed.PivotLinesCallback;
import unnamed.ReferencePoint;

public class NavigationPivotGuidanceHandler extends BaseNavigationController implements NavigationListener {
    /**
     * Set once: setReferenceLine and updatePosition fill it only while it is null, so later
     * references do not move it.
     */
    public Point2D pivot;
    /**
     * Appended by linesCollector and never cleared here.
     */
    public List<List<Point2D>> lines = new ArrayList<>();
    public Point2D position;
    public PivotGuidanceCalculator guider;
    public PivotLinesCallback linesCollector;

    public NavigationPivotGuidanceHandler(double pivotRadius) {
        this.width = pivotRadius;
        this.linesCollector = new PivotLinesCallback() {
            @Override
            public void onLinesReady(List<List<Point2D>> lines) {
                NavigationPivotGuidanceHandler.this.lines.addAll(lines);
            }
        };
    }

    @Override
    public void onNewNavigationCurve(String tag, List<Point2D> points, CurveLine pathLine, Integer id) {
        // A null or one-point list keeps the previous curve, but the listener is still notified of
        // the new points.
        if (points != null && points.size() > 1) {
            curve = new Curve2D();
            for (Point2D p : points) {
                curve.addPoint(p);
            }

            curve.reducePoints();
        }

        if (listener != null) {
            listener.onNewNavigationCurve(tag, points, pathLine, id);
        }

    }

    public Curve2D curve;

    @Override
    public void onNavigationLineUpdated(List<Point2D> points, Point2D position, double distance, Integer id, CurveLine pathLine) {
        if (listener != null) {
            listener.onNavigationLineUpdated(points, position, distance, id, pathLine);
        }
    }


    /**
     * Helper curve, headland, deletion and reset events are ignored; the pivot and guider stay as
     * they are.
     */
    @Override
    public void onNewHelperCurve(String tag, List<Point2D> points, int id, Integer previous, boolean force) {

    }

    @Override
    public void onInnerHeadlandClosestLine(int previous) {

    }


    @Override
    public void onLineDeletionRequested(boolean changed, boolean pivotChanged, boolean pivotSideChanged) {

    }

    @Override
    public void onGuidanceReset() {

    }

    @Override
    public void updatePosition(ParcelablePoint p) {
        position = p.toPoint2D();

        if (curve != null) {
            double distance = curve.distanceTo(position);
            Line2D pathLine = curve.getClosestLine();

            if (listener != null) {
                // The distance is reported negated with id 0, so 0.8 goes out as -0.8.
                listener.onNavigationLineUpdated(curve.getPoints(), position, -distance, 0, new CurveLine(pathLine));
            }
        }

        if (state == NavigationState.NAVIGATION_INFO_PROVIDING) {

            if (pivot == null) {
                // Without an A reference, the current position becomes the pivot. For example, a
                // first position at (10, 20) makes (10, 20) the center for all later guidance.
                pivot = position;
            }

            if (this.guider == null) {
                // Unlike the three-point handler, no B reference is set and the last flag passed
                // is false.
                this.guider = new PivotGuidanceCalculator(listener, pivot, position, width, this.linesCollector, false);
                this.guider.setReverse(paused);

            } else {
                this.guider.updatePosition(position);
            }
            // Each position starts a new thread on the same guider, so runs can overlap.
            new Thread(this.guider).start();
        }
    }

    @Override
    public void setReferenceLine(List<ReferencePoint> points, Point2D pivot) {

        // Only REF_A points count, and with several of them the last one wins. Once the pivot is
        // set, further calls change nothing.
        if (this.pivot == null) {
            for (ReferencePoint p : points) {
                if (p.type == NavigationPointType.NAVIGATION_REF_A_POINT) {
                    this.pivot = p.point;
                }
            }
        }
    }

    @Override
    public void setManualStepping(boolean isReverse) {
        // Reaches the guider only once it exists, after a position has arrived in
        // NAVIGATION_INFO_PROVIDING.
        paused = isReverse;
        if (guider != null) {
            guider.setReverse(paused);
        }
    }

    @Override
    public void selectLine(int pivotSide) {
        // Same precondition as setManualStepping.
        this.forcedId = pivotSide;
        if (this.guider != null) {
            this.guider.setPivotSide(pivotSide);
        }
    }
}
