package unnamed;

import hu.ralnovik.navigation.ClosestLineSelectionMode;
import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.HeadlandCalculator;
import hu.ralnovik.navigation.InnerCalculator;

import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.Vector2D;

/**
 * AB (straight or curve) guidance inside a boundary with headlands around it. HeadlandCalculator
 * builds the headland lines (ids from 100000) and InnerCalculator the lines parallel to the
 * reference line, clipped to the innermost headland. The closest line selection mode picks which
 * kind reaches the listener.
 */
public class ABSurroundingGuidanceHandler extends BaseNavigationController implements NavigationListener {
    public final int headlandCount;
    public HeadlandCalculator headlandCalculator;
    public InnerCalculator innerCalculator;
    public List<Point2D> boundary;

    public ABSurroundingGuidanceHandler(double width, int headlandCount) {
        this.width = width;
        this.headlandCount = headlandCount;
        // Surrounding modes start on the headland lines, as the function menu does.
        this.closestLineSelectionMode = ClosestLineSelectionMode.HeadlandLine;
        createCalculators();
    }

    public final void createCalculators() {
        headlandCalculator = new HeadlandCalculator(this, width, headlandCount);
        innerCalculator = new InnerCalculator(this, width, true);
    }

    /**
     * Headlands are followed from the start of navigation, inner lines only while information is
     * provided.
     */
    @Override
    public void updatePosition(ParcelablePoint position) {
        if (position == null || state == null) return;

        Point2D point = position.toPoint2D();

        switch (state) {
            case NAVIGATION_INFO_PROVIDING:
                innerCalculator.updatePosition(point);
            case NAVIGATION_REF_A_SET:
            case NAVIGATION_STARTED:
                headlandCalculator.updatePosition(point);
                break;
            default:
                break;
        }
    }

    @Override
    public void setReferenceLine(List<ReferencePoint> points, Point2D position) {
        Curve2D curve = new Curve2D();
        for (ReferencePoint referencePoint : points) {
            curve.addPoint(referencePoint.point);
        }

        innerCalculator.setCurve(curve);
    }

    /**
     * Stores the boundary; refresh starts the headland calculation on it.
     */
    @Override
    public void setBoundary(List<Point2D> points) {
        if (points == null) return;

        boundary = points;
        innerCalculator.setPolygon(points);
    }

    @Override
    public void refresh() {
        if (boundary != null && boundary.size() > 2) {
            headlandCalculator.setCurve(new Curve2D(boundary));
        }
    }

    /**
     * Drops the boundary and starts over with new calculators.
     */
    @Override
    public void reset() {
        super.reset();
        boundary = null;
        createCalculators();

        if (listener != null) listener.onGuidanceReset();
    }

    @Override
    public void applyLineCorrection(double correction) {
        innerCalculator.setOffset(correction);
    }

    @Override
    public void setDirection(Boolean positive, Vector2D direction) {
        super.setDirection(positive, direction);
        innerCalculator.setPositiveSide(positive);

        if (direction != null) {
            headlandCalculator.updateOffsetSign(direction);
        }
    }

    @Override
    public void setManualStepping(boolean manual) {
        super.setManualStepping(manual);
        headlandCalculator.setFrozen(manual);
        innerCalculator.setFrozen(manual);
    }

    /**
     * Ids from 100000 select a headland, lower ids an inner line.
     */
    @Override
    public void selectLine(int lineId) {
        super.selectLine(lineId);

        if (lineId >= 100000) headlandCalculator.setFrozenIndex(lineId);
        else innerCalculator.setFrozenIndex(lineId);
    }

    public final boolean isHeadlandSelected() {
        return closestLineSelectionMode == ClosestLineSelectionMode.HeadlandLine;
    }

    /**
     * The innermost headland becomes the boundary of the inner lines.
     */
    @Override
    public void onNewNavigationCurve(String functionName, List<Point2D> points, CurveLine curveLine, Integer lineId) {
        if (lineId == 100000 + Math.max(headlandCount, 1) - 1) {
            innerCalculator.setBoundary(points);
        }

        if (listener != null) listener.onNewNavigationCurve(functionName, points, curveLine, lineId);
    }

    /**
     * Only the selected kind of line is forwarded, with the distance negated.
     */
    @Override
    public void onNavigationLineUpdated(List<Point2D> points, Point2D position, double distance, Integer lineId, CurveLine currentLine) {
        if (listener != null && (lineId >= 100000) == isHeadlandSelected()) {
            listener.onNavigationLineUpdated(points, position, -distance, lineId, currentLine);
        }
    }

    @Override
    public void onNewHelperCurve(String functionName, List<Point2D> points, int pointType, Integer lineId, boolean innerLine) {
        if (listener != null && innerLine == isHeadlandSelected()) {
            listener.onNewHelperCurve(functionName, points, pointType, lineId, innerLine);
        }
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
