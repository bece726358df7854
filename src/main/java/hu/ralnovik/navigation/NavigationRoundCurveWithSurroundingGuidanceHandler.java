/*
 * Builds a guidance curve inside a boundary and relays distance updates from it to the inherited
 * listener. calculateCurve closes the boundary ring, shrinks it by half the width and hands the
 * result to a ParallelCurveTask on a new thread. Curves that the task reports are published to the
 * listener and added to a fresh NavigationCurveDistanceCalculator. Position updates start a search
 * in that calculator only while the inherited state is NAVIGATION_INFO_PROVIDING. The calculator's
 * line updates come back through an inner listener and are forwarded with the handler's stored
 * position and the distance negated. The inherited forcedId and paused are copied into each new
 * calculator, and selectLine and setManualStepping also apply them to the live one.
 */
package hu.ralnovik.navigation;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.BaseNavigationController;
import unnamed.CurveLine;
import unnamed.NavigationListener;
import unnamed.ParallelCurveTask;
import unnamed.ParcelablePoint;
import unnamed.ReferencePoint;
import unnamed.ShapeCallback;

public class NavigationRoundCurveWithSurroundingGuidanceHandler extends BaseNavigationController
{

    public Line2D currentCurve;
    public int curveId = 0;
    /**
     * Holds 1E06 until the calculator reports its first distance.
     */
    public double distance = 1E06;
    /**
     * Stays null until the first updatePosition, so a line update that arrives earlier is
     * forwarded with a null position.
     */
    public Point2D position = null;
    public NavigationCurveDistanceCalculator distanceCalculator = null;
    public List<Point2D> points;

    /**
     * Only width and boundary are stored here; no curve exists until refresh or calculateCurve
     * runs.
     */
    public NavigationRoundCurveWithSurroundingGuidanceHandler(double width, List<Point2D> points, int baseLine) {
        this.width = width;
        this.points = points;
    }

    @Override
    public void updatePosition(ParcelablePoint point) {
        this.position = point.toPoint2D();
        // Before any calculateCurve the calculator is null, so position updates are stored but
        // start no search.
        if(state != null && state == NavigationState.NAVIGATION_INFO_PROVIDING && distanceCalculator != null)
            distanceCalculator.startSearch(point);
    }

    @Override
    public void setReferenceLine(List<ReferencePoint> refPoints, Point2D position) {
    }

    @Override
    public void reset() {
        // With the boundary cleared, refresh does nothing until setBoundary supplies a new one.
        points = null;
        listener.onLineDeletionRequested(true, true, true);
    }

    @Override
    public void setBoundary(List<Point2D> points) {
        // The new boundary is only stored; refresh must be called to rebuild the curve from it.
        this.points = points;
    }

    @Override
    public void selectLine(int lineid) {
        String str;
        // The valid range comes from the first and last curve ids. Before the calculator holds a
        // curve, or when an id is outside that range, the id is ignored and forcedId keeps its old
        // value.
        if(distanceCalculator != null && !distanceCalculator.curves.isEmpty()) {
            // For example, with curves whose ids run from 0 to 4, selectLine(2) sets the target
            // and forcedId, while selectLine(5) changes nothing.
            int min = distanceCalculator.curves.get(0).getId();
            int max = distanceCalculator.curves.get(distanceCalculator.curves.size() - 1).getId();
            if(lineid >= min && lineid <= max) {
                distanceCalculator.setTargetId(lineid);
                forcedId = lineid;
            }
            else {
                str = "setForcedId invalid line id: " + lineid;
            }
        }
    }

    @Override
    public void setManualStepping(boolean paused) {
        this.paused = paused;
        if(distanceCalculator != null) {
            // The paused flag tells the calculator whether to follow the target id set by
            // selectLine.
            distanceCalculator.setUseTargetId( paused );
        }
    }

    @Override
    public void refresh() {
        if(this.points != null && this.points.size() > 0) {
            calculateCurve(this.points);
        }
    }

    public final void calculateCurve(List<Point2D> points) {
        if(points == null || points.size() <= 0) return;
        // The old calculator's search is stopped before it is replaced, so only the new calculator
        // receives further positions.
        if(distanceCalculator != null)
           distanceCalculator.stopSearch();
        distanceCalculator = new NavigationCurveDistanceCalculator(width);
        // This captured reference is compared in the task callback with the current field, so
        // results for a replaced calculator are dropped.
        final NavigationCurveDistanceCalculator calculator = distanceCalculator;
        // A rebuilt curve keeps the line chosen earlier and the manual stepping mode.
        distanceCalculator.setTargetId(forcedId);
        distanceCalculator.setUseTargetId(paused);
        distanceCalculator.setListener(new NavigationListener(){
            @Override
            public void onLineDeletionRequested(boolean guiding, boolean providing, boolean connected) {

            }

            @Override
            public void onNavigationLineUpdated(List<Point2D> points, Point2D position, double distance, Integer curveId, CurveLine curveLine) {

                // The handler's curve fields are overwritten by every calculator update, as well
                // as by each accepted task result.
                NavigationRoundCurveWithSurroundingGuidanceHandler.this.curveId = curveId;
                NavigationRoundCurveWithSurroundingGuidanceHandler.this.currentCurve = curveLine.getLine();
                NavigationRoundCurveWithSurroundingGuidanceHandler.this.distance = distance;
                // The distance is sent negated, so a calculator value of 2.5 reaches the listener
                // as -2.5.
                if(currentCurve != null) {
                    // forward with the handler's last known position
                    listener.onNavigationLineUpdated(points, NavigationRoundCurveWithSurroundingGuidanceHandler.this.position, -distance, curveId, new CurveLine(currentCurve));
                }
            }

            @Override
            public void onInnerHeadlandClosestLine(int id) {

            }

            @Override
            public void onGuidanceReset() {

            }

            @Override
            public void onNewNavigationCurve(String tag, List<Point2D> points, CurveLine boundingLine, Integer id) {

            }

            @Override
            public void onNewHelperCurve(String tag, List<Point2D> stored_points, int count, Integer id, boolean connected) {

            }
        });

        // A stored boundary need not repeat its first point; the ring is closed, as the headlands
        // are, so that every ring keeps its closing side.
        if (!points.get(0).equals(points.get(points.size() - 1))) {
            // The copy leaves the caller's list unchanged. For example, [A, B, C] becomes [A, B,
            // C, A].
            points = new ArrayList<>(points);
            points.add(points.get(0));
        }

        // With width 3 the ring is offset by -1.5, which shrinks it, and then reduced with a 0.15
        // tolerance. A result with fewer than 3 points starts no task, and the previous curve
        // stays as it was.
        final List<Point2D> points1 = PolygonAndCurveClipper.getParallelPolygon(points, -width / 2d, true, 0.15);
        if(points1 != null && points1.size() >= 3) {
            final ParallelCurveTask clipperThread = new ParallelCurveTask(points1, width);

            clipperThread.setListener(new ShapeCallback() {
                @Override
                public void onPointsReady(String tag, List<Point2D> points, CurveLine boundingLine, Integer id) {
                    // Results with a null bounding line, or from a calculation that a later refresh
                    // replaced, are dropped. Only accepted results reach the listener and the
                    // calculator.
                    if (boundingLine != null && calculator == distanceCalculator) {
                        Log.i("NRCWSGH", "onNewNavigationCurveEvent -> publish, id: " + id);
                        if (listener != null) {
                            listener.onNewNavigationCurve(tag, points, boundingLine, id);
                        }

                        currentCurve = boundingLine.getLine();
                        curveId = id;

                        // Curves reach the calculator in the order the task reports them, each
                        // with its own id.
                        calculator.addCurve(points, id);
                    }
                }
            });

            // The task runs on its own thread, so this method returns before any curve exists and
            // results arrive only through the callback.
            new Thread(clipperThread).start();
        }

    }

}
