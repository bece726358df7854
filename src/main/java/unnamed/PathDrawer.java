/*
 * Feeds vehicle positions to the S3GlobalDefinitions display in two phases. Until the path is
 * ready, onLocation collects points, sends each one with an invisible line and an angle from
 * initialAngle, and marks the path ready once 3 or more points have a mean at least 1.5 from
 * (0,0). After that it sets speed limits once, drops slow points and points near the origin, and
 * sends each position with a heading-based angle and a line state. All onLocation work runs under
 * lock.
 */
package unnamed;

import android.location.Location;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.coordinategenerator.DirectionEnum;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;

public class PathDrawer {

    public Object lock = new Object();

    /**
     * Sent as is by sendPosition; onLocation uses its heading argument instead.
     */
    public double heading = 0;

    public CalculatorObserver vehicle;

    /**
     * Counts positions sent since motion last switched to forward; the line stays invisible until
     * this reaches 5.
     */
    public int sampleCount = 0;

    public DirectionEnum lastDirection;

    public List<Point2D> points;

    public boolean pathReady;

    public Point2D origin;

    /**
     * The last accepted coordinates, starting at 0.
     */
    public double lastX;
    public double lastY;

    /**
     * The distance from (0,0) to the mean of the collected points, which decides when the path
     * becomes ready.
     */
    public double meanOffset;
    /**
     * The smallest distance from origin a point needs once the path is ready.
     */
    public double minMoveDistance;

    /**
     * Static, so setEnabled and every constructor change it for all instances.
     */
    public static boolean enabled;

    /**
     * Makes the two speed-limit calls run at most once per instance.
     */
    public boolean speedLimitSet;

    public int lineState;

    public PathDrawer() {
        enabled = false;
        pathReady = false;

        meanOffset = 0;

        vehicle = new CalculatorObserver();

        points = new ArrayList<Point2D>();
        origin = new Point2D(0, 0);

        speedLimitSet = false;

        sampleCount = 0;

        minMoveDistance = 0.1;

        UserSettingsSingleton settings = UserSettingsSingleton.getInstance();
        settings.isAutosteeringControlState();
    }

    public void onLocation(ParcelablePoint point, Location receivedLocation, DirectionEnum direction, double heading) {
        synchronized (lock) {
            if (point != null)  {
                // e.g. with last (2.0, 3.0), the point (2.0005, 3.0) fails both 0.001 tests and is
                // dropped.
                if (enabled && ((Math.abs(point.pointX - lastX) > 0.001) || (Math.abs(point.pointY - lastY) > 0.001))) {
                    int curLineState = S3GlobalDefinitions.INVISIBLE;
                    if (pathReady) {
                        if (!speedLimitSet) {
                            S3GlobalDefinitions.onSetCarIntRSpeed(1);
                            S3GlobalDefinitions.onSetRotationSpeedLimit(0.138);

                            speedLimitSet = true;
                        }

                        double speed = CalculatorChain.getInstance().getCalculatorValue(vehicle.getClass());

                        String message = "minDistance: " + Math.abs(origin.distance(point.toPoint2D()));

                        // Returns before lastX, lastY and lastDirection change, so a dropped point
                        // never becomes the reference for the next movement test.
                        if (speed < 0.5 || Math.abs(origin.distance(point.toPoint2D())) < minMoveDistance) {
                            return;
                        }

                        if (sampleCount >= 5) {
                            curLineState = lineState;
                        }

                        double angle = heading;
                        if (!Double.isNaN(heading)) {
                            // Reverse hides the line and turns the angle by 180, e.g. heading 30
                            // passes -150 to getAngleIn360.
                            if (direction == DirectionEnum.REVERSE) {
                                curLineState = S3GlobalDefinitions.INVISIBLE;
                                angle = GeneralCalculations.getAngleIn360(heading - 180);
                            } else if (direction != lastDirection) {
                                if (direction == DirectionEnum.FORWARD) {
                                    sampleCount = 0;
                                    curLineState = S3GlobalDefinitions.INVISIBLE;
                                }
                            }
                        }
                        sampleCount++;

                        String angleMsg = "feedCarCoorindate() -  direction: "
                                + direction + ", heading: " + heading + " angle: " + angle;
                        // Rotation is -(angle + 90), e.g. angle 30 sends -120; speed is sent
                        // divided by 3.6.
                        S3GlobalDefinitions.onReceiveCarCoords(point.pointX,
                                point.pointY,
                                0.7,
                                curLineState,
                                direction.value,
                                -(angle+90),
                                "0",
                                speed / 3.6f);
                    } else {
                        points.add(point.toPoint2D());
                        if (points.size() > 0) {
                            double xSum = 0;
                            double ySum = 0;
                            for (Point2D item : points) {
                                xSum += item.x();
                                ySum += item.y();
                            }
                            xSum /= points.size();
                            ySum /= points.size();

                            // e.g. points (1,1) and (2,2) give a mean of (1.5,1.5) and a
                            // meanOffset of about 2.12, but readiness still waits for a third
                            // point.
                            meanOffset = Math.sqrt(xSum*xSum + ySum*ySum);

                            double angle = initialAngle(point.pointX, point.pointY);
                            {
                                FileLog.i("PathDrawer", "init angle: " + angle);
                            }

                            S3GlobalDefinitions.onReceiveCarCoords(point.pointX,
                                    point.pointY,
                                    0.7,
                                    S3GlobalDefinitions.INVISIBLE,
                                    DirectionEnum.FORWARD.value,
                                    angle,
                                    "",
                                    0.0f);

                            if (meanOffset >= 1.5 && points.size() > 2) {
                                pathReady = true;
                            }
                        }
                    }

                    lastX = point.pointX;
                    lastY = point.pointY;

                    lastDirection = direction;
                }
            }
        }
    }

    /**
     * Needs lastDirection set by an earlier onLocation, because its value is read here; updating
     * lastX and lastY makes onLocation skip the same point afterwards.
     */
    public void sendPosition(ParcelablePoint point) {
        S3GlobalDefinitions.onReceiveCarCoords(point.pointX,
                point.pointY,
                0.7,
                S3GlobalDefinitions.INVISIBLE,
                lastDirection.value,
                heading,
                "",
                0.0f);

        lastX = point.pointX;
        lastY = point.pointY;
    }

    /**
     * Display heading, in degrees, for the direction from the origin to the given point.
     */
    public final double initialAngle(double pointXInLocalSystem, double pointYInLocalSystem)
    {
        // The factors 1 and 0 leave atan2(y, x) in degrees, e.g. (0, 5) gives 90 and the method
        // returns -180, while (5, 0) returns -90.
        double dangle = Math.toDegrees(Math.atan2(
                pointYInLocalSystem * 1 - pointXInLocalSystem * 0,
                pointXInLocalSystem * 1 + pointYInLocalSystem * 0));

        FileLog.i("PathDrawer", "raw init angle: " + dangle);
        return -90 - dangle;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    public void setLineState(int state) {
        FileLog.d("PathDrawer", "Line state: " + state);
        lineState = state;
    }
}
