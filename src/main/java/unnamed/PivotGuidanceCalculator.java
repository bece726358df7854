package unnamed;

import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.navigation.PivotGuidanceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

/**
 * Pivot guidance on circles around a center, width apart. Circle i has radius (i + 1) * width. In
 * three point mode the circles are shifted so that one of them passes through reference B. Each
 * run picks the circle of the position, builds it the first time it is needed, and reports it and
 * the distance from it to the listener.
 */
public class PivotGuidanceCalculator implements Runnable {
    /**
     * Longest chord of a built circle, in meters.
     */
    public static final double STEP = 1.0;

    public NavigationListener listener;
    public Point2D center;
    public Point2D position;
    public double width;
    public PivotLinesCallback linesCallback;
    public boolean threePoint;
    public Point2D refB;
    /**
     * Set with the manual stepping flag: while true, the circle chosen by setPivotSide is kept.
     */
    public boolean reverse = false;
    public int pivotSide = -1;
    public HashMap<Integer, Curve2D> circles = new HashMap<>();

    public PivotGuidanceCalculator(NavigationListener listener, Point2D center, Point2D position, double width,
                                   PivotLinesCallback linesCallback, boolean threePoint) {
        this.listener = listener;
        this.center = center;
        this.position = position;
        this.width = width;
        this.linesCallback = linesCallback;
        this.threePoint = threePoint;
    }

    public void updatePosition(Point2D position) {
        this.position = position;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Takes a circle index, as reported to the listener.
     */
    public void setPivotSide(int pivotSide) {
        this.pivotSide = pivotSide;
    }

    public synchronized void setRefB(Point2D refB) {
        this.refB = refB;
        circles.clear();
    }

    /**
     * Radius of circle 0 minus width: 0 normally, and in three point mode the part of the B
     * radius that is left over after whole widths.
     */
    public final double getRadiusOffset() {
        if (threePoint && refB != null && center != null) {
            return center.distance(refB) % width;
        }
        return 0;
    }

    @Override
    public synchronized void run() {
        Point2D pos = position;
        if (center == null || pos == null || width <= 0) return;

        double radiusOffset = getRadiusOffset();

        int index;
        if (reverse && pivotSide >= 0) {
            index = pivotSide;
        } else if (threePoint) {
            index = PivotGuidanceHelper.getClosestCircleIndex(center, pos, width, radiusOffset);
        } else {
            index = PivotGuidanceHelper.getClosestCircleIndex(center, pos, width);
        }

        Curve2D circle = circles.get(index);
        if (circle == null) {
            circle = buildCircle(radiusOffset + (index + 1) * width);
            circles.put(index, circle);

            String xml = circle.buildXml(true);
            if (listener != null) {
                listener.onNewNavigationCurve(xml, circle.getPoints(), new CurveLine(circle.getSegments().get(0)), index);
            }

            if (linesCallback != null) {
                List<List<Point2D>> lines = new ArrayList<>();
                lines.add(circle.getPoints());
                linesCallback.onLinesReady(lines);
            }
        }

        double distance = circle.distanceTo(pos);
        Line2D closestLine = circle.getClosestLine();

        // The distance sign is flipped before forwarding, as the handlers do.
        if (listener != null && closestLine != null) {
            listener.onNavigationLineUpdated(circle.getPoints(), pos, -distance, index, new CurveLine(closestLine));
        }
    }

    /**
     * A closed counter-clockwise circle whose chords are at most STEP long.
     */
    public final Curve2D buildCircle(double radius) {
        int count = Math.max(36, (int) Math.ceil(2 * Math.PI * radius / STEP));

        Curve2D circle = new Curve2D();
        for (int i = 0; i <= count; i++) {
            double angle = 2 * Math.PI * (i % count) / count;
            circle.addPoint(new Point2D(center.x() + radius * Math.cos(angle), center.y() + radius * Math.sin(angle)));
        }

        return circle;
    }
}
