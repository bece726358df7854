/*
 * Background job that turns recorded session sections into one reference line and hands it to a
 * listener. The constructor only stores its inputs. run first clips the sections to the boundary
 * through SmartGuidanceHelper and stops if no groups remain. Otherwise it asks the helper for the
 * reference line from the start point, tolerance, guide line and distance limit. It then
 * serializes the points as Curve2D XML and reports them with a segment joining the first and last
 * points.
 */
package unnamed;

import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.SmartGuidanceHelper;

import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;
import math.geom2d.polygon.LinearRing2D;

public class AdaptiveCalculationsRunnable implements Runnable  {

    public String name = "AdaptiveCalculationsRunnable";


    public LinearRing2D boundary;

    public Line2D guideLine;

    public List<List<Point2D>> sessionSections;

    public Point2D startPoint;

    public double tolerance;

    public double maxDistance;

    public NavigationListener callback;

    public AdaptiveCalculationsRunnable(NavigationListener callback, List<List<Point2D>> sessionSections, LinearRing2D boundary, Line2D guideLine, double tolerance, Point2D startPoint, double maxDistance) {
        this.callback = callback;

        this.sessionSections = sessionSections;
        this.boundary = boundary;
        this.tolerance = tolerance;
        this.startPoint = startPoint;
        this.guideLine = guideLine;
        this.maxDistance = maxDistance;
    }


    @Override
    public void run() {
        // The clipped groups, not the raw sessionSections, feed both the point count and the
        // reference line calculation.
        List<List<Point2D>> sessionPoints = SmartGuidanceHelper.calculateInnerSessionGroupSections(sessionSections,boundary);
        final long startTime = System.nanoTime();
        int pointCount = 0;
        for (int i = 0; i < sessionPoints.size(); i++) {
            pointCount += sessionPoints.get(i).size();
        }
        // With no groups there is nothing to calculate, so the listener is not called.
        if (sessionPoints.size() == 0) {
            final long durationInMs = (System.nanoTime() - startTime) / 1000000;
            String m = "Actual Point Count:" + pointCount + " Session Point Count:" + sessionSections.size() + " - elapsed time: " + durationInMs;
            return;
        }

        List<Point2D> lastline = SmartGuidanceHelper.calculateReferenceLine(sessionPoints,startPoint,tolerance,boundary,guideLine, maxDistance);
        final long durationInMs = (System.nanoTime() - startTime) / 1000000;
        String m = "Actual Point Count:" + pointCount + " Session Point Count:" + sessionSections.size() + " - elapsed time: " + durationInMs;
        Curve2D curve = new Curve2D();
        for (Point2D p : lastline) {
            curve.addPoint(p);
        }
        String xmlString = curve.buildXml(false);
        // The endpoint segment needs at least one point, so an empty line is not reported; a
        // single point yields a zero-length segment from that point to itself.
        if (callback != null && lastline.size() > 0) {
            callback.onNewNavigationCurve(xmlString, lastline,new ReferenceLineSegment(new Line2D(lastline.get(0),lastline.get(lastline.size() - 1))),0);
        }
    }

    @Override
    public String toString() {
        return "AdaptiveCalculationsRunnable" + "-" + this.name;
    }
}
