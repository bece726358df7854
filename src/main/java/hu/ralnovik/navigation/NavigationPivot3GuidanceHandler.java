/*
 * Guides around a pivot whose center is the circle through three reference points A, B and C. As a
 * NavigationListener it rebuilds its curve from new navigation curves and forwards curve and line
 * events to the listener it inherits from BaseNavigationController. setReferenceLine must supply
 * all three points before positions in NAVIGATION_INFO_PROVIDING can compute the center. After
 * that, updatePosition creates one PivotGuidanceCalculator and runs it on a fresh thread for each
 * position. Reverse and pivot side changes reach the guider only once it exists, and lines the
 * guider reports collect in lines.
 */
package hu.ralnovik.navigation;

import hu.ralnovik.coordinatesystem.GeneralCalculations;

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

public class NavigationPivot3GuidanceHandler extends BaseNavigationController implements NavigationListener {
    /**
     * setReferenceLine replaces the three reference points. center is derived from them once and
     * then kept.
     */
    public Point2D A, B, C, center;
    public Curve2D curve;
    public PivotGuidanceCalculator guider;
    /**
     * Filled by linesCollector and never cleared here, so it grows with each batch reported.
     */
    public List<List<Point2D>> lines = new ArrayList<>();
    public Point2D position;
    public PivotLinesCallback linesCollector;

    public NavigationPivot3GuidanceHandler(double pivotRadius) {
        // The radius is stored in the inherited width, which is later handed to the guider.
        this.width = pivotRadius;
        this.linesCollector = new PivotLinesCallback() {
            @Override
            public void onLinesReady(List<List<Point2D>> lines) {
                NavigationPivot3GuidanceHandler.this.lines.addAll(lines);
            }
        };
    }


    @Override
    public void onNewNavigationCurve(String tag, List<Point2D> points, CurveLine pathLine, Integer id) {
        // A null or one-point list keeps the previous curve, but the listener is still told of the
        // new points.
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

    @Override
    public void onNavigationLineUpdated(List<Point2D> points, Point2D position, double distance, Integer id, CurveLine pathLine) {
        if (listener != null) {
            listener.onNavigationLineUpdated(points, position, distance, id, pathLine);
        }
    }


    /**
     * Helper curve, headland, deletion and reset events are ignored, so the curve, center and
     * guider stay as they are.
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
            // Distance to the closest part of the curve. It is reported negated with id 0, so 1.2
            // goes out as -1.2.
            double distance = curve.distanceTo(position);
            Line2D pathLine = curve.getClosestLine();

            if (listener != null) {
                listener.onNavigationLineUpdated(curve.getPoints(), position, -distance, 0, new CurveLine(pathLine));
            }
        }

        if (state == NavigationState.NAVIGATION_INFO_PROVIDING) {

            // The center is computed once, when all three points are known. Later reference
            // changes do not move it. If a point is missing, no guider is created or run until
            // the center is known.
            if (center == null) {
                if (A != null && B != null && C != null) {
                    center = GeneralCalculations.getCenterOf3PointCircle(A, B, C);
                }
            }
            if (center == null) {
                return;
            }

            // Created on the first position once the center is known, with reverse taken from
            // paused and B as the reference; later positions only update it.
            if (this.guider == null) {
                this.guider = new PivotGuidanceCalculator(listener, center, position, width, linesCollector, true);
                this.guider.setReverse(paused);
                this.guider.setRefB(B);
            } else {
                this.guider.updatePosition(position);
            }
            // Each position starts a new thread on the same guider instance, so runs overlap if
            // one lasts longer than the gap between positions.
            new Thread(this.guider).start();
        }
    }

    @Override
    public void setReferenceLine(List<ReferencePoint> points, Point2D pivot) {
        // All three points are cleared first, so a list lacking a point leaves it null. When a
        // type is repeated, the last one wins.
        A = null;
        B = null;
        C = null;
        for (ReferencePoint p : points) {
            if (p.type == NavigationPointType.NAVIGATION_REF_A_POINT) {
                A = p.point;
            } else if (p.type == NavigationPointType.NAVIGATION_REF_B_POINT) {
                B = p.point;
            } else if (p.type == NavigationPointType.NAVIGATION_REF_C_POINT) {
                C = p.point;
            }
        }
    }

    @Override
    public void setManualStepping(boolean isReverse) {
        // The guider is updated only if it exists, which is after a position has arrived in
        // NAVIGATION_INFO_PROVIDING.
        paused = isReverse;
        if (guider != null) {
            guider.setReverse(paused);
        }
    }

    @Override
    public void selectLine(int pivotSide) {
        // forcedId is set even when there is no guider. The guider creation in updatePosition does
        // not read it, so a side chosen earlier is not applied when the guider is created.
        this.forcedId = pivotSide;
        if (this.guider != null) {
            this.guider.setPivotSide(pivotSide);
        }
    }
}
