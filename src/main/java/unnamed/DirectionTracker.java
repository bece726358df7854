/*
 * Tracks whether a moving position is travelling forward or in reverse and derives an output
 * heading from that. update screens out unset, slow and stalled samples and keeps a running
 * average speed that sets minDistance; with heading logic on, it then calls updateHeading.
 * updateHeading compares each new movement vector with the stored point history, flips direction
 * on a sharp turn and clears the history. All of this state sits in public fields shared by these
 * calls.
 */
package unnamed;

import hu.ralnovik.coordinategenerator.DirectionEnum;
import hu.ralnovik.coordinatesystem.GeneralCalculations;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.Vector2D;

public class DirectionTracker {

    public double minDistance = 0.0;
    public boolean isStalled = false;
    public Point2D currentPoint;
    public double headingDegrees;
    public boolean useHeadingInput;
    public final List<Point2D> recentPoints = new ArrayList<>();
    public Vector2D previousDirection = null;
    public DirectionEnum direction = DirectionEnum.FORWARD;
    public double calculatedHeading = 0.0;
    public double outputHeading = 0.0;


    public double averageSpeedValue = 0.0;
    public double sampleSum = 0.0;
    public long sampleCount = 0;
    public Point2D lastSteeredPoint;

    public DirectionTracker(double minimumDistance) {
        this.minDistance = minimumDistance;
    }


    /**
     * The average spans every accepted sample since construction and is never reset, and it
     * replaces the constructor's minimumDistance from the first sample on. For example, samples
     * 0.5, 2.5, 4.0 give averages 0.5, 1.5, 2.33 and set minDistance to 0.3, 0.6, 0.6.
     */
    public final void updateSpeedThreshold(double currentSpeed) {
        // running average of all speed samples
        sampleSum += currentSpeed;
        sampleCount++;
        averageSpeedValue = sampleSum / sampleCount;

        if (averageSpeedValue <= 1.0) minDistance = 0.3;
        else if (averageSpeedValue <= 3.0) minDistance = 0.6;
        else minDistance = 2.0;
    }

    /**
     * History holds twice minPointsForDirection points, capped at 10: 3 allows 6 and 8 allows 10.
     * A value of 0 or less empties the list after every add, so no vector ever forms. Nothing
     * happens while currentPoint is null.
     */
    public final void updateHeading(int minPointsForDirection) {
        int maxPointsToStore = minPointsForDirection * 2;
        if (maxPointsToStore > 10)
            maxPointsToStore = 10;

        if (currentPoint != null) {
            boolean directionChanged = false;
            Vector2D steeredVector = null;
            if (recentPoints.size() > 1)
            {
                // new point calculation
                steeredVector = new Vector2D(recentPoints.get(recentPoints.size() - 1), currentPoint);
                // direction change check with line correction
                // (signed angle in degrees from the last segment to the new vector)
                Vector2D lastSegment = new Vector2D(recentPoints.get(recentPoints.size() - 2), recentPoints.get(recentPoints.size() - 1));
                // atan2 of the cross product over the dot product is the signed angle between the
                // two vectors, from -180 to 180. For example, last segment (1,0) and new vector
                // (-1,0.1) give about 174, which is above 110, so direction flips.
                double angle1 = Math.toDegrees(Math.atan2(lastSegment.x() * steeredVector.y() - lastSegment.y() * steeredVector.x(),
                        lastSegment.x() * steeredVector.x() + lastSegment.y() * steeredVector.y()));
                // direction change check without line correction
                double centerX = 0.0;
                double centerY = 0.0;
                double angle2 = 0.0;
                if (recentPoints.size() > 2) {
                    for (int i = 1; i < recentPoints.size(); i++) {
                        centerX += recentPoints.get(i).x();
                        centerY += recentPoints.get(i).y();
                    }
                    centerX = centerX / (recentPoints.size()-1);
                    centerY = centerY / (recentPoints.size()-1);
                    Vector2D centerVector = new Vector2D(recentPoints.get(0), new Point2D(centerX, centerY));
                    angle2 = Math.toDegrees(Math.atan2(centerVector.x() * steeredVector.y() - centerVector.y() * steeredVector.x(),
                            centerVector.x() * steeredVector.x() + centerVector.y() * steeredVector.y()));
                }
                // for short line seqment use angle1, for long line segments average
                if (Math.abs(angle1) > 110.0 || Math.abs(angle2) > 90.0) {
                    directionChanged = true;
                }
            } else if (recentPoints.size() == 1 && previousDirection != null) {
                // only one point is available and we have previous direction
                steeredVector = new Vector2D(recentPoints.get(0), currentPoint);
                // Right after a flip the history holds only the current point, so the next vector
                // is checked against the vector that caused the flip.
                double angle = Math.toDegrees(Math.atan2(previousDirection.x() * steeredVector.y() - previousDirection.y() * steeredVector.x(),
                        previousDirection.x() * steeredVector.x() + previousDirection.y() * steeredVector.y()));
                if (Math.abs(angle) > 110.0)
                    directionChanged = true;
            }

            if (directionChanged) {
                // change direction
                // new direction to compare with next point
                direction = (direction == DirectionEnum.FORWARD) ? DirectionEnum.REVERSE : DirectionEnum.FORWARD;
                previousDirection = steeredVector;
                // reset points to recalculate from start
                recentPoints.clear();
            }

            // update heading from the movement vector
            if (steeredVector != null)
            {
                // When getAngleDifference puts the movement bearing more than 120 degrees from the
                // input heading, calculatedHeading becomes the input turned by 180. With no vector
                // yet, the previous calculatedHeading is kept.
                double diff2 = Math.abs(GeneralCalculations.getAngleDifference(headingDegrees,Math.toDegrees(steeredVector.angle())));
                calculatedHeading = (diff2 > 120.0) ? GeneralCalculations.getAngleIn360(headingDegrees - 180.0) : headingDegrees;
            }
            outputHeading = (direction == DirectionEnum.FORWARD) ? calculatedHeading:GeneralCalculations.getAngleIn360(calculatedHeading-180.0);

            recentPoints.add(currentPoint);
            if (recentPoints.size() > maxPointsToStore)
                recentPoints.remove(0);
        }
    }

    public double getCalculatedHeading()
    {
        return calculatedHeading;
    }
    public double getOutputHeading()
    {
        return outputHeading;
    }

    public DirectionEnum update(Point2D position, double heading, int minPointsForDirection, boolean useHeadingLogic, double currentSpeed, double minimumSpeed) {

        // Positions with x or y within 0.000001 of zero, or with a heading of 0 or below, are
        // ignored and the last direction is returned unchanged.
        if (!(Math.abs(position.x()) > 0.000001 && Math.abs(position.y()) > 0.000001 && heading > 0.0))
            return direction;

        // Slow samples only set the stall flag; they never enter the speed average.
        if (currentSpeed < minimumSpeed) {
            isStalled = true;
            return direction;
        }

        updateSpeedThreshold(currentSpeed);

        // Check if stalled
        if (isStalled && lastSteeredPoint != null && Math.abs(position.distance(lastSteeredPoint)) < minDistance) {
            // A stall clears once the position is at least minDistance from the last steered
            // point, or at once if there is none; at minDistance 0.6, a 0.5 move is ignored and a
            // 0.7 move resumes tracking.
            return direction;
        } else {
            isStalled = false;
        }

        currentPoint = position;
        headingDegrees = heading;
        useHeadingInput = useHeadingLogic;

        // This path forces forward and copies the heading, but leaves outputHeading, the point
        // history and lastSteeredPoint untouched.
        if (!useHeadingInput) {
            direction = DirectionEnum.FORWARD;
            calculatedHeading = heading;
            return direction;
        }

        updateHeading(minPointsForDirection);
        if (!isStalled) {
            lastSteeredPoint = new Point2D(position.x(), position.y());
        }
        return direction;
    }

    public DirectionEnum getDirection() {
        return direction;
    }

    public void toggleDirection() {
        direction = (direction == DirectionEnum.FORWARD) ? DirectionEnum.REVERSE : DirectionEnum.FORWARD;
    }
}
