package unnamed;

import java.util.List;

import math.geom2d.Point2D;

/**
 * Receives the guidance circles PivotGuidanceCalculator builds, each as a closed point list.
 */
public interface PivotLinesCallback {
    void onLinesReady(List<List<Point2D>> lines);
}
