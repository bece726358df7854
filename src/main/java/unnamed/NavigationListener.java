package unnamed;

import java.util.List;

import math.geom2d.Point2D;

/**
 * Receives what a guidance handler and its calculators produce: new guidance lines, the distance
 * to the current line, helper (offset) curves, the closest line id, line deletions and resets.
 */
public interface NavigationListener {

    /**
     * A new guidance line was calculated. functionName is its display XML.
     */
    void onNewNavigationCurve(String functionName, List<Point2D> points, CurveLine curveLine, Integer lineId);

    /**
     * The line followed now, the position and its signed distance from that line.
     */
    void onNavigationLineUpdated(List<Point2D> points, Point2D position, double distance, Integer lineId, CurveLine currentLine);

    /**
     * A helper curve (a line shifted by the center offset). innerLine is true for headland lines.
     */
    void onNewHelperCurve(String functionName, List<Point2D> points, int pointType, Integer lineId, boolean innerLine);

    void onInnerHeadlandClosestLine(int lineId);

    void onLineDeletionRequested(boolean helpers, boolean straightLines, boolean curves);

    void onGuidanceReset();
}
