/*
 * Plays a field-leave alarm when a position near the field boundary is heading across it.
 * setFieldPoints stores a closed copy of the boundary and an offset polygon built from
 * distanceThreshold. updatePosition records the latest position and direction, and run checks
 * them. Calls to run do nothing until setFieldPoints has stored a boundary, and run needs
 * updatePosition to have set both values first.
 */
package unnamed;

import hu.ralnovik.alarm.Alarm;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.navigation.PolygonAndCurveClipper;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.Vector2D;

public class PolygonAlarmChecker implements Runnable {
    public List<Point2D> fieldPoints;
    public boolean isRunning;
    public Point2D position;
    public double distanceThreshold;
    public List<Point2D> parallelPolygon;
    public Vector2D directionVector;

    public PolygonAlarmChecker(List<Point2D> field, double distance) {
        this.distanceThreshold = distance;
        // distanceThreshold is assigned before setFieldPoints because the offset polygon is built
        // from it; update keeps the same order.
        this.setFieldPoints(field);
        String message = "Created. distanceTreshold: " + distance;
    }

    public void update(List<Point2D> fieldPoints, double distanceThreshol) {
        this.distanceThreshold = distanceThreshol;
        this.setFieldPoints(fieldPoints);
    }

    public void setFieldPoints(List<Point2D> fieldPoints) {
        // Null or fewer than two points clears both polygons, which makes run a no-op.
        if (fieldPoints == null) {
            this.fieldPoints = null;
            this.parallelPolygon = null;
        } else if (fieldPoints.size() < 2) {
            String message = "setField - fieldPoints.size: " + fieldPoints.size();
            this.fieldPoints = null;
            this.parallelPolygon = null;
        } else {
            // close the polygon if the last point differs from the first
            ArrayList<Point2D> cloned = new ArrayList<Point2D>(fieldPoints);
            // For example, A, B, C becomes A, B, C, A, while A, B, A is kept as it is.
            if (!cloned.get(0).equals(cloned.get(cloned.size() - 1))) {
                cloned.add(cloned.get(0));
            }
            this.fieldPoints = cloned;
            this.parallelPolygon = PolygonAndCurveClipper.getParallelPolygon(this.fieldPoints, -this.distanceThreshold, true, 0.3);
        }
    }
    
    public void updatePosition(Point2D position, Vector2D directionVector) {
        this.position = position;
        this.directionVector = directionVector;
        String message = "Updated. position: " + this.position + ", directionVector: " + directionVector.toString();
    }

    @Override
    public void run() {
        // A run that starts while isRunning is true returns at once without checking.
        if (!isRunning) {
            if (fieldPoints != null && parallelPolygon != null) {
                isRunning = true;
                boolean inPolygon = GeneralCalculations.isPointInsideOfPolygon(position, fieldPoints);
                boolean inside = GeneralCalculations.isPointInsideOfPolygon(position, parallelPolygon);
                // near the border: alarm if the look-ahead segment crosses the field boundary
                if (inPolygon && !inside) {
                    // The look-ahead length is 1.5 times the threshold: with distanceThreshold 10,
                    // the segment reaches 15 units ahead of position.
                    Vector2D v = directionVector.normalize().times(distanceThreshold * 1.5);
                    Point2D current = position;
                    if (GeneralCalculations.getIntersection(current, current.translate(v.x(), v.y()), fieldPoints) != null) {
                        Alarm.playSoundOnly(UserSettingsSingleton.getInstance().getAlarmFieldLeaveSoundId());
                    }
                }

                isRunning = false;
            }
        }
    }
}
