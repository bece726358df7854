package unnamed;

import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.navigation.Curve2D;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import math.geom2d.Angle2D;
import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.line.Line2D;

/**
 * Headland lines parallel to the boundary polygon for NavigationLineController. Line i lies
 * width / 2 + i * width inside the polygon and has id 100000 + i. Each run (one per position)
 * builds the lines once for a polygon, then reports the line the position is on. A run that finds
 * another one still running is dropped.
 */
public class ParallelLineCalculator implements Runnable {
    public NavigationListener listener;
    public final double width;
    public final int count;
    public List<Point2D> polygon;
    public List<Curve2D> lines;
    public List<Curve2D> innerOffsets;
    public List<Curve2D> outerOffsets;
    public Point2D position;
    public boolean active = true;
    public boolean frozen = false;
    public int frozenIndex = -100000;
    public int currentIndex = -100000;
    public boolean running = false;
    public final Object lock = new Object();
    public final double offsetDistance;
    public double currentOffset;
    public final boolean hasOffset;

    public ParallelLineCalculator(NavigationListener listener, double width, int count) {
        this.listener = listener;
        this.width = width;
        this.count = count;

        offsetDistance = UserSettingsSingleton.getInstance().getCenterOffset();
        currentOffset = offsetDistance;
        hasOffset = !GeneralCalculations.equals(offsetDistance, 0d, 0.001);
    }

    public int getLineCount() {
        return count;
    }

    public void setPosition(Point2D position) {
        this.position = position;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * A new polygon drops the lines built for the old one.
     */
    public void setPolygon(List<Point2D> points) {
        synchronized (lock) {
            polygon = new ArrayList<>(points);
            lines = null;
        }
    }

    /**
     * Keeps the current line while reversed; the line then changes only through setFrozenLine.
     */
    public void setReversed(boolean reversed) {
        frozen = reversed;

        if (!reversed)
            frozenIndex = -100000;

        if (reversed && frozenIndex == -100000 && currentIndex != -100000)
            frozenIndex = currentIndex;
    }

    /**
     * Takes a line id (index + 100000).
     */
    public void setFrozenLine(int lineId) {
        frozenIndex = lineId - 100000;
    }

    /**
     * Picks the side of the center offset from the angle between the current line and the
     * travel direction, as HeadlandCalculator.updateOffsetSign does.
     */
    public void setDirection(Vector2D direction) {
        Curve2D line;
        synchronized (lock) {
            if (lines == null || currentIndex < 0 || currentIndex >= lines.size() || position == null)
                return;
            line = lines.get(currentIndex);
        }

        line.distanceTo(position);
        Line2D closest = line.getClosestLine();
        if (closest == null || direction == null)
            return;

        double angleDeg = Math.toDegrees(Angle2D.angle(closest.direction(), direction));
        angleDeg = GeneralCalculations.getAngleSumIn360(angleDeg, 90);

        currentOffset = (angleDeg >= 0 && angleDeg <= 180) ? offsetDistance : -offsetDistance;
    }

    @Override
    public void run() {
        synchronized (lock) {
            if (running)
                return;
            running = true;
        }

        try {
            calculate();
        } finally {
            synchronized (lock) {
                running = false;
            }
        }
    }

    public final void calculate() {
        Point2D pos = position;
        List<Point2D> boundary;
        synchronized (lock) {
            boundary = polygon;
        }

        if (!active || pos == null || boundary == null || boundary.size() < 3)
            return;

        if (lines == null)
            buildLines(boundary);

        List<Curve2D> lines, innerOffsets, outerOffsets;
        synchronized (lock) {
            lines = this.lines;
            innerOffsets = this.innerOffsets;
            outerOffsets = this.outerOffsets;
        }
        if (lines == null || lines.isEmpty())
            return;

        int index;
        if (frozen && frozenIndex != -100000) {
            index = frozenIndex;
        } else if (GeneralCalculations.isPointInsideOfPolygon(pos, boundary)) {
            // Line 0 lies width / 2 inside the polygon, so the distance from it divided by the
            // width gives the index.
            double distanceToFirst = Math.abs(lines.get(0).distanceTo(pos) - currentOffset);
            index = (int) Math.abs(Math.round(distanceToFirst / width));
        } else {
            index = 0;
        }

        if (index > lines.size() - 1)
            index = lines.size() - 1;
        if (index < 0)
            index = 0;

        currentIndex = index;
        int lineId = index + 100000;

        Curve2D line = lines.get(index);

        if (hasOffset) {
            int side = currentOffset < 0 ? 0 : 1;
            Curve2D offsetLine = currentOffset < 0 ? innerOffsets.get(index) : outerOffsets.get(index);
            if (offsetLine == null || offsetLine.getPoints().size() < 2)
                return;

            double dist = offsetLine.distanceTo(pos);
            Line2D closest = offsetLine.getClosestLine();
            if (closest == null)
                return;

            listener.onNewHelperCurve(offsetLine.buildXml(true), offsetLine.getPoints(), side, lineId, true);
            listener.onNavigationLineUpdated(offsetLine.getPoints(), pos, dist, lineId, new CurveLine(closest));
        } else {
            double dist = line.distanceTo(pos);
            Line2D closest = line.getClosestLine();
            if (closest == null)
                return;

            listener.onNavigationLineUpdated(line.getPoints(), pos, dist, lineId, new CurveLine(closest));
        }
    }

    /**
     * Builds every line for the polygon and reports each one. A line that vanishes (the polygon
     * is too small for it) ends the list.
     */
    public final void buildLines(List<Point2D> boundary) {
        Curve2D curve = new Curve2D(boundary);
        if (!curve.getPoints().get(0).equals(curve.getPoints().get(curve.getPoints().size() - 1)))
            curve.addPoint(curve.getPoints().get(0));

        List<Curve2D> built = new ArrayList<>();
        List<Curve2D> inner = new ArrayList<>();
        List<Curve2D> outer = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            Curve2D line = Curve2D.calcParallel(curve, -(width / 2 + i * width), true);
            if (line.getPoints().size() < 3)
                break;
            if (!line.getPoints().get(0).equals(line.getPoints().get(line.getPoints().size() - 1)))
                line.addPoint(line.getPoints().get(0));

            built.add(line);

            if (hasOffset) {
                inner.add(Curve2D.calcParallel(line, -Math.abs(offsetDistance), true));
                // The outer offset line runs the other way, as in HeadlandCalculator.
                List<Point2D> outerPoints = Curve2D.calcParallel(line, Math.abs(offsetDistance), true).getPoints();
                Collections.reverse(outerPoints);
                outer.add(new Curve2D(outerPoints));
            }

            String xml = line.buildXml(true);
            CurveLine curveLine = new CurveLine(line.getSegments().get(line.getSegments().size() / 2));
            listener.onNewNavigationCurve(xml, line.getPoints(), curveLine, i + 100000);
        }

        synchronized (lock) {
            // A polygon set while building makes these lines stale; the next run builds again.
            if (polygon == boundary) {
                innerOffsets = inner;
                outerOffsets = outer;
                lines = built;
            }
        }
    }
}
