/*
 * Guides along lines parallel to a reference line by handing the work to an InnerCalculator. The
 * reference points become a Curve2D for the calculator. Positions reach the calculator only while
 * the navigation state allows it, and line correction, direction, manual stepping and line
 * selection are passed on as offset, side, freeze and frozen index. The handler gives the
 * calculator itself as its NavigationListener, and each callback passes the event on to the
 * listener set on the base class.
 */
package unnamed;

import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.InnerCalculator;
import hu.ralnovik.navigation.NavigationState;

import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.Vector2D;

/**
 * Guidance along lines parallel to the reference line (A+ with its synthesized B point, and the
 * plain AB straight and curve modes), without boundary or headlands. The lines are not clipped
 * to any polygon.
 */
public class APlusGuidanceHandler extends BaseNavigationController implements NavigationListener {
    /**
     * Built once in the constructor with the spacing given there, so a later change to width does
     * not reach it.
     */
    public InnerCalculator innerCalculator;

    public APlusGuidanceHandler(double width) {
        this.width = width;
        innerCalculator = new InnerCalculator(this, width, false);
    }

    @Override
    public void updatePosition(ParcelablePoint position) {
        // A missing fix is dropped, so the calculator keeps its last position.
        if (position == null) return;

        // In any other state, including a null state before setNavigationState is called,
        // positions are ignored and no line updates follow from them.
        if (state == NavigationState.NAVIGATION_INFO_PROVIDING) {
            innerCalculator.updatePosition(position.toPoint2D());
        }
    }

    @Override
    public void setReferenceLine(List<ReferencePoint> points, Point2D position) {
        // The curve takes the points in list order; an empty list gives it no points.
        Curve2D curve = new Curve2D();
        for (ReferencePoint referencePoint : points) {
            curve.addPoint(referencePoint.point);
        }

        innerCalculator.setCurve(curve);
    }

    @Override
    public void applyLineCorrection(double correction) {
        innerCalculator.setOffset(correction);
    }

    @Override
    public void setDirection(Boolean positive, Vector2D direction) {
        // The base fields are stored first, then the calculator is told which side of the line is
        // positive.
        super.setDirection(positive, direction);
        innerCalculator.setPositiveSide(positive);
    }

    @Override
    public void setManualStepping(boolean manual) {
        // Manual stepping sets the base paused flag and freezes the calculator, so the line stops
        // following the position.
        super.setManualStepping(manual);
        innerCalculator.setFrozen(manual);
    }

    @Override
    public void selectLine(int lineId) {
        // The id is kept as forcedId and becomes the line the calculator holds while frozen.
        super.selectLine(lineId);
        innerCalculator.setFrozenIndex(lineId);
    }

    @Override
    public void onNewNavigationCurve(String functionName, List<Point2D> points, CurveLine curveLine, Integer lineId) {
        // With no listener set, this and each later callback drop the event.
        if (listener != null) listener.onNewNavigationCurve(functionName, points, curveLine, lineId);
    }

    /**
     * The distance is negated before it is forwarded, as in the other handlers.
     */
    @Override
    public void onNavigationLineUpdated(List<Point2D> points, Point2D position, double distance, Integer lineId, CurveLine currentLine) {
        if (listener != null) listener.onNavigationLineUpdated(points, position, -distance, lineId, currentLine);
    }

    @Override
    public void onNewHelperCurve(String functionName, List<Point2D> points, int pointType, Integer lineId, boolean innerLine) {
        if (listener != null) listener.onNewHelperCurve(functionName, points, pointType, lineId, innerLine);
    }

    @Override
    public void onInnerHeadlandClosestLine(int lineId) {
        if (listener != null) listener.onInnerHeadlandClosestLine(lineId);
    }

    @Override
    public void onLineDeletionRequested(boolean helpers, boolean straightLines, boolean curves) {
        if (listener != null) listener.onLineDeletionRequested(helpers, straightLines, curves);
    }

    @Override
    public void onGuidanceReset() {
        if (listener != null) listener.onGuidanceReset();
    }
}
