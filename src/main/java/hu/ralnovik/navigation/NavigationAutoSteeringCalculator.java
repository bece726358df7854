package hu.ralnovik.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.alarm.Alarm;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.log.AsLogRecorder;
import hu.ralnovik.mcu.ASTMessage;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import math.geom2d.Point2D;
import math.geom2d.Vector2D;
import math.geom2d.conic.Circle2D;
import math.geom2d.line.Line2D;

import unnamed.AsLogSample;
import unnamed.AutoSteeringConfig;
import unnamed.EfficiencyMonitor;
import unnamed.SteeringCurveTask;

public class NavigationAutoSteeringCalculator {

    public boolean debugLogging = false;
    /**
     * Set once the debug markers exist, so onCoordinateReceived creates them only on the first fix
     * seen with test graphics enabled.
     */
    public boolean markersCreated = false;
    /**
     * Guidance polyline as consecutive points; every segment search and goal-point search walks it
     * in list order.
     */
    public List<Point2D> points = null;
    /**
     * Changed only through setClosestLineId, not by findClosestLine, and handed to the log
     * recorder when recording starts.
     */
    public int closestLineId;

    /**
     * Loaded by loadSettings; onCoordinateReceived, calculateSteeringAngle, drawCircle and
     * moveNamedMarker dereference it, so it must be set before fixes arrive.
     */
    public AutoSteeringConfig configuration = null;

    /**
     * Position the steering geometry is computed for: the fix moved along the line of travel by
     * the pivot offset, recomputed on each fix.
     */
    public Point2D pivotPoint = null;
    public Point2D nearestPoint = null;
    /**
     * Point on the polyline the turning circle is aimed at; left unchanged when the
     * heading-matcher branch runs.
     */
    public Point2D goalPoint = null;
    /**
     * Pivot of the previously processed fix; the vector from it to the current pivot is the travel
     * direction used for goal selection and the turning circle. It is advanced only at the end of
     * a fix that did not return early.
     */
    public Point2D referencePoint = null;

    public double distanceToLine = 0.0;
    public Line2D navigationLine;
    /**
     * Signed distance of the pivot from the navigation line; it feeds the steering filter and
     * every log sample.
     */
    public double crossTrackError = 0.0;

    /**
     * Only passed through to SteeringCurveTask.
     */
    public double referenceAngle = -1;

    /**
     * Fallback used when no nearest point on the line can be computed for a fix.
     */
    public Point2D lastNearestPoint = null;
    /**
     * Shared by all instances and kept between fixes; each fix that reaches the sending step sends
     * it, even when the fix failed before assigning a new value.
     */
    public static double lastTargetAngle;

    /**
     * Raised by selectGoalPoint when its only intersection is rejected; stays set until
     * resetAngleNotOk.
     */
    public boolean angleNotOk = false;

    public double fixedOffset = 0;
    public Point2D previousPosition = null;
    /**
     * Keeps the low-speed stop alarm to one playback per slowdown; cleared by the first fix at or
     * above minSpeed.
     */
    public boolean alarmPlayed = false;
    /**
     * Overwritten from user settings in loadSettings; selects the minimum and maximum ahead
     * distances used near the line.
     */
    public double aggressiveness = 0.8;
    /**
     * Derived in loadSettings from minFixedAhead and maxFixedAhead; setAggressiveness does not
     * recompute them.
     */
    public double minAheadSlope = 0.0;
    public double maxAheadSlope = 0.0;
    /**
     * Only consulted by dispose.
     */
    public boolean logRecordingActive = false;
    /**
     * Sum of pivot-to-pivot steps while the recorder records; reset to zero on any processed fix
     * while it does not.
     */
    public double accumulatedDistance = 0.0;
    public EfficiencyMonitor steeringFilter = new EfficiencyMonitor();
    /**
     * Autosteer flag from the previous fix, used to reset the filter on the active-to-inactive
     * edge.
     */
    public boolean previousAutoSteer = false;
    /**
     * Speed threshold in metres per second above which the aggressiveness-based ahead distance is
     * used; the test is strictly greater.
     */
    public int workSpeed = 6;

    /**
     * loadSettings runs first so configuration exists, and the recorder is created before the
     * receiver is registered so a start or stop broadcast never finds it null.
     */
    public NavigationAutoSteeringCalculator() {
        loadSettings();

        logRecorder = new AsLogRecorder();
        // The same receiver handles both actions; onReceive tells them apart by action name.
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(logRecordingReceiver, IntentFilters.AS_LOG_RECORDING_START_INTENT.getFilter());
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).registerReceiver(logRecordingReceiver, IntentFilters.AS_LOG_RECORDING_STOP_INTENT.getFilter());
    }

    /**
     * Draws an X of two diagonals reaching 0.5 m from the point in each axis, 0.2 wide, under the
     * given name and the name plus "2". It reads the debug flag from user settings rather than
     * configuration, and callers here also check isTestGraphicEnabled, so both flags must be set.
     */
    public static void drawColoredTestPoint(Point2D p, String namedObjectName, int orderNumber) {
        if (!UserSettingsSingleton.getInstance().getAutosteeringConfig().isDebugTestGraphicEnabled) {
            return;
        }

        S3GlobalDefinitions.onDeleteNamedObjects(namedObjectName);
        S3GlobalDefinitions.onSetNavigationLine(namedObjectName, "", orderNumber, p.x() - 0.5, p.y() - 0.5, p.x() + 0.5, p.y() + 0.5, 0.2, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);

        S3GlobalDefinitions.onSetNavigationLine(namedObjectName + "2", "", orderNumber, p.x() - 0.5, p.y() + 0.5, p.x() + 0.5, p.y() - 0.5, 0.2, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE_VERT);
    }

    // Returns null when either point is missing; otherwise index 0 and 1 hold the shifted start and end points.
    public static Point2D[] recalculatePosition(Point2D imup, Point2D pp, double Ymag, double setParam, double defaultParam) {
        // Index 0 is imup moved sideways by Ymag; index 1 is pp moved sideways by Ymag and then
        // along the imup-to-pp line by setParam minus defaultParam.
        Point2D[] result = new Point2D[2];

        if (imup != null && pp != null) {
            double paramDifference = setParam - defaultParam;
            // Both offsets under 0.01 in magnitude count as zero and the inputs come back
            // unchanged; exactly 0.01 also counts as zero because the tests are strict.
            if (!(Math.abs(paramDifference) > 0.01) && !(Math.abs(Ymag) > 0.01)) {
                result[0] = imup;
                result[1] = pp;
            } else {
                // When only one offset is significant, the other becomes 0.0001 rather than zero
                // so both parallel shifts still run. Example: setParam 0, defaultParam 1.5, Ymag 0
                // gives alongOffset -1.5 and sideOffset 0.0001.
                double alongOffset = Math.abs(paramDifference) < 0.01 ? 0.0001f : paramDifference;
                double sideOffset = !(Math.abs(Ymag) < 0.01) ? Ymag : 0.0001f;

                Line2D l2 = new Line2D(imup.x(), imup.y(), pp.x(), pp.y());
                Line2D l6 = l2.parallel(sideOffset);
                result[0] = new Point2D(l6.p1);

                // The segment from pp to its sideways copy is perpendicular to the travel line, so
                // shifting it in parallel moves its end along the travel direction.
                Line2D shifted = new Line2D(l2.p2, l6.p2).parallel(alongOffset);
                result[1] = new Point2D(shifted.p2);
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Returns null for a null pivot or a missing or empty list; with exactly two points their
     * segment is returned without measuring.
     */
    public final Line2D findClosestLine(Point2D pivotPosition) {

        if (points == null || pivotPosition == null) {
            return null;
        }

        Line2D result;

        int size = points.size();
        if (size == 2) {
            result = new Line2D(points.get(0), points.get(1));
        } else {

            if (points.size() <= 0) {
                return null;
            }

            // The running best starts at the distance to the first point and is replaced only by a
            // strictly closer segment, so among equal distances the earliest wins; a single point
            // never forms a segment and yields null.
            double _dist = points.get(0).distance(pivotPosition);
            Point2D prevcrumb = null;
            Line2D result0 = null;
            for (int i = 0; i < points.size(); i++) {
                if (prevcrumb != null) {
                    Line2D line_w = new Line2D(prevcrumb.x(), prevcrumb.y(), points.get(i).x(), points.get(i).y());
                    double dist = line_w.distance(pivotPosition);
                    if (dist < _dist) {
                        result0 = new Line2D(line_w.p1.x(), line_w.p1.y(), line_w.p2.x(), line_w.p2.y());
                        _dist = dist;
                    }
                }

                prevcrumb = new Point2D(points.get(i).x(), points.get(i).y());
            }

            if (result0 != null) {
                result = new Line2D(result0.getX1(), result0.getY1(), result0.getX2(), result0.getY2());
            } else {
                result = null;
            }
        }

        return result;
    }

    /**
     * Intersects a circle of radius distance around center with the polyline and returns the
     * crossing that best continues the travel direction from referencePoint to position. Only the
     * first two crossings in polyline order are compared. It throws when there is no crossing or
     * when a lone crossing is rejected, so callers must expect an exception on any fix.
     */
    public Point2D selectGoalPoint(Point2D position, Point2D center, double distance, List<Point2D> points) throws Exception {
        List<Point2D> ph = calculateCircleIntersections(center, distance, points);

        if (ph != null && ph.size() >= 2) {
            Point2D p0, p1;
            p0 = ph.get(0);
            p1 = ph.get(1);

            Vector2D l0, l1;
            // All three vectors start at referencePoint, so each angle below is the turn from the
            // travel direction to a candidate.
            l0 = new Vector2D(this.referencePoint, position);
            l1 = new Vector2D(this.referencePoint, p0);
            Vector2D l2 = new Vector2D(this.referencePoint, p1);

            double angle1 = Math.toDegrees(l0.angle() - l1.angle());
            double angle2 = Math.toDegrees(l0.angle() - l2.angle());

            // A raw difference of angle() values can exceed 180 in magnitude; folding maps -350 to
            // 10 and 200 to 160. Only magnitudes are compared next, so the sign lost by folding
            // does not matter.
            if (Math.abs(angle1) > 180) {
                angle1 = 360 - Math.abs(angle1);
            }
            if (Math.abs(angle2) > 180) {
                angle2 = 360 - Math.abs(angle2);
            }

            if (debugLogging) {
                Log.i("AutoSteeringCalculator", "DEV-INT, A1: " + String.format("%.3f", angle1) + " A2: " + String.format("%.3f", angle2));
            }

            // The intersection closer in direction to the current heading wins
            if (Math.abs(angle1) < Math.abs(angle2)) {
                if (debugLogging) {
                    Log.i("AutoSteeringCalculator", "DEV-INT, A1: " + String.format("%.3f", angle1));
                }
            } else {
                if (debugLogging) {
                    Log.i("AutoSteeringCalculator", "DEV-INT, A2: " + String.format("%.3f", angle2));
                }
                // Equal magnitudes also land here, so a tie selects the second crossing.
                p0 = p1;
            }

            return p0;

        } else if (ph != null && ph.size() == 1) {

            Point2D p0 = ph.get(0);
            Vector2D l0;
            l0 = new Vector2D(this.referencePoint, position);
            Vector2D l1;
            l1 = new Vector2D(this.referencePoint, p0);

            // acos of the normalized dot product gives the unsigned angle between travel direction
            // and crossing, 0 to 180 degrees.
            double angle = Math.acos(
                    (l0.x() * l1.x() + l0.y() * l1.y()) /
                            (l0.norm() * l1.norm())
            );

            // A lone crossing less than 130 degrees off the travel direction is accepted;
            // otherwise angleNotOk is raised and execution falls through to the exception.
            if (Math.abs(Math.toDegrees(angle)) < 130) {
                Log.i("AutoSteeringCalculator", "Single cross, angle ok, angle: " + Math.toDegrees(angle));
                return p0;
            } else {
                Log.i("AutoSteeringCalculator", "Single cross, angle NOT_OK, angle: " + Math.toDegrees(angle));
                angleNotOk = true;
            }
        }

        // Reached for a null or empty crossing list and for a rejected lone crossing;
        // onCoordinateReceived catches it.
        throw new Exception("Wrong intersections for ahead distance");
    }

    /**
     * Collects the circle crossings of each segment between consecutive non-null points, in
     * polyline order, each segment giving zero, one or two points. A segment whose intersection
     * test throws NullPointerException is skipped, and the result is an empty list rather than
     * null when nothing crosses.
     */
    public List<Point2D> calculateCircleIntersections(Point2D pos, double distance, List<Point2D> crumblers) {
        if (debugLogging) {
            Log.i("AutoSteeringCalculator", "circle radius: " + distance);
        }

        Circle2D c0 = new Circle2D(pos, distance);

        Collection<Point2D> list = new ArrayList<>();
        Point2D prevcrumb = null;
        for (Point2D crumb : crumblers) {
            if (prevcrumb != null && crumb != null) {
                Line2D lc = new Line2D(prevcrumb, crumb);

                try {
                    Collection<Point2D> intersections = c0.intersections(lc);
                    if (intersections != null && intersections.size() > 0) {
                        list.addAll(intersections);
                    }
                } catch (NullPointerException exc) {
                    if (debugLogging) {
                        Log.i("AutoSteeringCalculator", "calculateIntersectionsForAheadDistance, message: " + exc.getMessage());
                    }
                }
            }

            prevcrumb = new Point2D(crumb.x(), crumb.y());
        }

        List<Point2D> result = new ArrayList<>();
        for (Point2D p : list) {
            result.add(p);
        }
        return result;
    }

    /**
     * Solves two lines in normal form A·x + B·y = C with Cramer's rule: the first passes through
     * p1 perpendicular to p1→p2, the second through p0 perpendicular to p0→p3.
     * onCoordinateReceived passes pivot, pivot-goal midpoint, goal and reference point, so line
     * one is the perpendicular bisector of pivot and goal and line two is perpendicular to travel
     * at the pivot; their crossing is the center of the circle tangent to travel at the pivot that
     * passes through the goal.
     */
    public Point2D intersectLines(final Point2D p0, final Point2D p1, final Point2D p2, final Point2D p3) {
        Vector2D v1 = new Vector2D(p1, p2);
        double A1 = v1.normalize().x();
        double B1 = v1.normalize().y();
        double C1 = A1 * p1.x() + B1 * p1.y();

        Vector2D v2 = new Vector2D(p0, p3);
        double A2 = v2.normalize().x();
        double B2 = v2.normalize().y();
        double C2 = A2 * p0.x() + B2 * p0.y();

        // delta is zero when the lines are parallel, for example when the goal lies straight ahead
        // on the travel line; floating-point division then gives infinite or NaN coordinates
        // instead of an exception.
        double delta = B2 * A1 - B1 * A2;

        return new Point2D(
                ((B2 * C1) - (B1 * C2)) / delta,
                ((A1 * C2) - (A2 * C1)) / delta
        );
    }

    /**
     * Converts the turning-circle radius into a wheel angle with atan2(axleDistance, radius), the
     * angle whose tangent is wheelbase over radius, after adjusting the radius by half of
     * cvAxleJointDistance for the wheel carrying the angle sensor.
     */
    public double calculateSteeringAngle(Point2D imuPosition, double rotationCenterDistance, Line2D vectorToGoal) {
        // onCoordinateReceived passes the steering-circle center as imuPosition, so this sign
        // tells which side of the travel line the center lies on.
        double isImuOnLeft = vectorToGoal.signedDistance(imuPosition);

        double imuRotationCenterRadius;
        // Example: axleDistance 2.5, R 10, cvAxleJointDistance 1.8 gives radius 10.9 and about
        // 12.9 degrees on this branch, or radius 9.1 and about 15.4 degrees on the other. An R
        // below half the joint distance makes the radius negative and atan2 return more than 90
        // degrees, which the caller's clamping limits.
        if (this.configuration.isWheelAngleSensorOnRightWheel ? !(isImuOnLeft < 0) : isImuOnLeft < 0) {
            imuRotationCenterRadius = rotationCenterDistance + this.configuration.cvAxleJointDistance / 2.0f;
        } else {
            imuRotationCenterRadius = rotationCenterDistance - this.configuration.cvAxleJointDistance / 2.0f;
        }

        double angle = Math.atan2(this.configuration.axleDistance, imuRotationCenterRadius);

        // negative side of the line gives a negative angle
        angle = isImuOnLeft < 0 ? angle * -1 : angle;

        return angle;
    }

    public void resetAngleNotOk() {
        angleNotOk = false;
    }

    /**
     * Replaces any earlier circle of the same name and draws nothing unless isTestGraphicEnabled
     * is set.
     */
    public void drawCircle(Point2D center, double radius, String name, int orderNumber) {
        if (configuration.isTestGraphicEnabled) {
            S3GlobalDefinitions.onDeleteNamedObjects(name);
            S3GlobalDefinitions.onDrawCircle(name, center.x(), S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE, center.y(), radius);
        }
    }

    public void moveNamedMarker(Point2D position, String name, int orderNumber) {
        if (configuration.isTestGraphicEnabled) {
            S3GlobalDefinitions.onSetNamedObjectPosition(name, position.x(), position.y(), S3GlobalDefinitions.HEIGHT_NAVIGATION_LINE);
        }
    }

    /**
     * The recorder is stopped only when logRecordingActive is set, independent of the recorder's
     * own recording flag.
     */
    public void dispose() {
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).unregisterReceiver(logRecordingReceiver);
        LocalBroadcastManager.getInstance(BaseApplication.getAppContext()).unregisterReceiver(logRecordingReceiver);

        if (logRecordingActive) {
            logRecorder.stop(true);
        }
    }

    public double getCrossTrackError() {
        return this.crossTrackError;
    }

    public boolean getAngleNotOk() {
        return this.angleNotOk;
    }

    /**
     * Acts only on a change of id, so repeated calls with the same id add the line to the log
     * once.
     */
    public void setClosestLineId(int newClosestLineId) {
        if (closestLineId != newClosestLineId) {
            closestLineId = newClosestLineId;
            logRecorder.addLine(newClosestLineId, this.points);

            String logStr = "integralDebugLog1 - newClosestLineId: " + newClosestLineId;
        }
    }

    /**
     * Stores the reference as given, so later changes to the caller's list show up on the next
     * fix.
     */
    public void setPoints(List<Point2D> points) {
        this.points = points;
    }

    /**
     * Runs once per position fix. Unless it returns early, it ends by calibrating, clamping and
     * sending lastTargetAngle and advancing referencePoint to the current pivot. Early returns
     * happen below minSpeed and when no navigation line is found; both skip the angle message and
     * leave referencePoint unchanged, and below minSpeed previousPosition also stays.
     */
    public void onCoordinateReceived(Point2D position, double speedInMeterPerSec, double heading) {
        double autoSteeringResult = configuration.defaultAheadDistanceInMeter;
        // -999 marks that no heading difference was computed; log samples carry it when the fix
        // fails before that step.
        double angleDifference = -999;

        if (!markersCreated && this.configuration.isTestGraphicEnabled) {

            S3GlobalDefinitions.onCreateMarker("nearestPoint");
            S3GlobalDefinitions.onCreateMarker("goalPoint");
            S3GlobalDefinitions.onCreateMarker("goalPoint2");
            S3GlobalDefinitions.onCreateMarker("steerCenter");
            S3GlobalDefinitions.onCreateMarker("midPoint");
            S3GlobalDefinitions.onCreateMarker("circleSCSecondary");

            S3GlobalDefinitions.onCreateMarker("SCJoinPoint");
            S3GlobalDefinitions.onCreateMarker("SCEndPoint");

            S3GlobalDefinitions.onCreateMarker("rightCircle");
            S3GlobalDefinitions.onCreateMarker("leftCircle");
            S3GlobalDefinitions.onCreateMarker("AUTO_STEER_CIRCLE");
            S3GlobalDefinitions.onCreateMarker("mainCircle");

            S3GlobalDefinitions.onCreateMarker("joinPoint1");
            S3GlobalDefinitions.onCreateMarker("joinPoint2");

            markersCreated = true;
        }

        // Below minSpeed the stop message and alarm fire once and only while autosteer is active;
        // later slow fixes return silently until speed recovers.
        if (speedInMeterPerSec < this.configuration.minSpeed) {
            if (!this.alarmPlayed && NavigationVariablesSingleton.getInstance().isFlag()) {
                ASTMessage.makeStop().send();
                Alarm.playSoundOnly(UserSettingsSingleton.getInstance().getAlarmStopSteeringSoundId());
                this.alarmPlayed = true;
            }

            return;
        }

        this.alarmPlayed = false;

        try {
            Log.i("AutoSteeringCalculator", "onCoordinateReceived started.");

            if (this.configuration.isTestGraphicEnabled) {
                drawColoredTestPoint(position, "ACTUALPOS", 0x38);
            }

            // Ymag and setParam are 0, so the only nonzero offset is -defaultPivotOffsetInMeter.
            // When its magnitude is at most 0.01 the pivot is the position itself. Indexing a null
            // result throws and is caught below. The first fix has no direction of travel yet, so
            // its pivot is the position itself.
            pivotPoint = previousPosition == null ? position : recalculatePosition(previousPosition, position, 0, 0, configuration.defaultPivotOffsetInMeter)[1];

            // On the first usable fix referencePoint equals the pivot, so that fix's travel vector
            // has zero length.
            if (referencePoint == null) {
                if (pivotPoint != null) {
                    referencePoint = new Point2D(pivotPoint.x(), pivotPoint.y());
                }
            }

            Line2D vectorToPivot = new Line2D(referencePoint, pivotPoint);
            // Updated only after the pivot has used the old value, because the pivot is projected
            // along the step from the previous fix to this one.
            previousPosition = new Point2D(position.x(), position.y());

            // The step added is the distance from the previous pivot to this one; two pivots 0.8 m
            // apart add 0.8.
            if (this.logRecorder.recording) {
                this.accumulatedDistance += referencePoint.distance(pivotPoint);
            } else {
                this.accumulatedDistance = 0;
            }

            if (this.configuration.isTestGraphicEnabled) {
                drawColoredTestPoint(pivotPoint, "RECPIVOT", 0x39);
            }

            navigationLine = findClosestLine(pivotPoint);

            // This return is inside the try, so no angle is sent and referencePoint stays at the
            // old pivot.
            if (navigationLine == null || referencePoint == null || pivotPoint == null) {
                Point2D lastPivot = pivotPoint;
                Point2D lastReference = referencePoint;
                if (debugLogging) {
                    Log.i("AutoSteeringCalculator", "onCoordinateReceived finished.");
                }
                return;
            }

            distanceToLine = navigationLine.distance(pivotPoint);

            crossTrackError = navigationLine.signedDistance(pivotPoint);

            // With the legacy flag every fix is sampled; otherwise only fixes with autosteer
            // active are, and the filter is cleared on the fix where autosteer turns off.
            if (configuration.legacySteeringFlag) {
                steeringFilter.addSample(crossTrackError, pivotPoint, speedInMeterPerSec);
            } else {
                boolean autoSteerActive = NavigationVariablesSingleton.getInstance().isFlag();
                if (autoSteerActive) {
                    steeringFilter.addSample(crossTrackError, pivotPoint, speedInMeterPerSec);
                }
                if (previousAutoSteer && !autoSteerActive) {
                    steeringFilter.reset();
                }

                previousAutoSteer = autoSteerActive;
            }

            // Ahead distance grows linearly with speed: 1 m at standstill and
            // defaultAheadDistanceInMeter at 10 m/s. Example: default 7 m at 2 m/s gives 6 / 10 *
            // 2 + 1 = 2.2 m.
            autoSteeringResult = (configuration.defaultAheadDistanceInMeter - 1.0) / 10.0 * speedInMeterPerSec + 1.0;

            String logStr = "debugLog - aheadDistance (speed): " + autoSteeringResult + ", speed: " + speedInMeterPerSec;

            distanceToLine = navigationLine.distance(pivotPoint);

            // Speed is sent on every processed fix before either steering branch, so it still goes
            // out when goal selection later throws.
            if (UserSettingsSingleton.getInstance().getAutosteeringConfig().useLegacyPCANMethod) {
                ASTMessage.makeVehicleSpeedPCAN(speedInMeterPerSec).send();
            } else {
                ASTMessage.makeVehicleSpeed(speedInMeterPerSec).send();
            }

            Vector2D vectorToPivot2 = new Vector2D(vectorToPivot.p1, vectorToPivot.p2);
            Vector2D navigationLineVector = new Vector2D(navigationLine.p1, navigationLine.p2);

            angleDifference = GeneralCalculations.getAngleDifference(
                    heading,
                    Math.toDegrees(navigationLineVector.angle()));

            logStr = "NEW_DEV_LOG tractorHeading: " + Math.toDegrees(vectorToPivot2.angle()) +
                    ", navigationLineHeading: " + Math.toDegrees(navigationLineVector.angle()) +
                    ", diff: " + angleDifference +
                    ", distance: " + distanceToLine +
                    ", gpsHeading:" + heading;

            // The heading counts as matched when within headingMatcherAngleThreshold of 0 or 180
            // degrees, that is, aligned with the line in either direction.
            boolean headingOk = GeneralCalculations.equals(angleDifference, 0.0, this.configuration.headingMatcherAngleThreshold);
            if (!headingOk) {
                headingOk = GeneralCalculations.equals(angleDifference, 180.0, this.configuration.headingMatcherAngleThreshold);
            }

            // headingMatcherRangeMultiplier is compared directly with speed here. The
            // heading-matcher branch needs both conditions plus developer settings; every other
            // fix uses the goal-point pursuit below.
            boolean angleCorrectionOk = this.distanceToLine < this.configuration.headingMatcherDistanceThreshold &&
                    speedInMeterPerSec < this.configuration.headingMatcherRangeMultiplier;
            if (headingOk && angleCorrectionOk && this.configuration.isDeveloperSettingsEnabled) {
                double signedAngleDifference = GeneralCalculations.getSignedAngleDifference(
                        Math.toDegrees(navigationLineVector.angle()),
                        heading);

                // A difference of 90 degrees or more means travel against the line direction, so
                // the difference is taken relative to 180 instead.
                if (!(Math.abs(signedAngleDifference) < 90.0)) {
                    lastTargetAngle = GeneralCalculations.getSignedAngleDifference(Double.valueOf(180.0), Double.valueOf(signedAngleDifference));
                } else {
                    lastTargetAngle = signedAngleDifference;
                }

                // On this branch the angle is the heading error scaled by
                // headingMatcherAngleMultiplier and zeroed below
                // headingMatcherAngleNullMakerThreshold; no goal point or turning circle is
                // computed.
                lastTargetAngle *= this.configuration.headingMatcherAngleMultiplier;

                if (Math.abs(lastTargetAngle) < this.configuration.headingMatcherAngleNullMakerThreshold) {
                    lastTargetAngle = 0.0;
                }

                logStr = "headingMatcher (lastTargetAngle = 0.0f), lastTargetAngle: " + lastTargetAngle;
            } else {

                nearestPoint = GeneralCalculations.calculateNearestPointOnLine(navigationLine, pivotPoint);

                // A null nearest point reuses the previous one; lastNearestPoint keeps the latest
                // computed value.
                if (nearestPoint == null) {
                    nearestPoint = new Point2D(lastNearestPoint);
                } else {
                    lastNearestPoint = new Point2D(nearestPoint);
                }

                moveNamedMarker(nearestPoint, "nearestPoint", 0x3B);

                // The circle is centered on the pivot's foot point on the line rather than on the
                // pivot, so the goal lies at the ahead distance from that foot point. A throw here
                // skips the rest of the branch.
                goalPoint = selectGoalPoint(pivotPoint, nearestPoint, autoSteeringResult, points);

                // Near the line, under 0.15 m, and faster than workSpeed, the ahead distance is
                // replaced by one that grows with distance from the line between an
                // aggressiveness-dependent minimum and maximum.
                if ((distanceToLine < 0.15) && (speedInMeterPerSec > workSpeed)) {
                    double minAhead;
                    double maxAhead = 7.0;

                    // At aggressiveness 0.5 or below the minimum falls from 14 at 0 to 7 at 0.5
                    // with the maximum fixed at 7; above 0.5 both leave 7 along the slopes from
                    // loadSettings, reaching minFixedAhead and maxFixedAhead at 0.8.
                    if (aggressiveness <= 0.5) {
                        minAhead = aggressiveness * -14.0 + 14.0;
                    } else {
                        minAhead = minAheadSlope * (aggressiveness - 0.5) + 7.0;
                        maxAhead = 7.0 + maxAheadSlope * (aggressiveness - 0.5);
                    }

                    logStr = "aggressiveness-deb1 - minAhead: " + minAhead + ", maxAhead: " + maxAhead;

                    // Both bounds get the same speed scaling as the default ahead distance.
                    minAhead = (minAhead - 1.0) / 10.0 * speedInMeterPerSec + 1.0;
                    maxAhead = (maxAhead - 1.0) / 10.0 * speedInMeterPerSec + 1.0;

                    // Linear in distance over 0 to 0.15 m: distance 0 gives minAhead, 0.15 gives
                    // maxAhead. Example: aggressiveness 0.3 at 5 m/s turns minAhead 9.8 into 5.4
                    // and maxAhead 7 into 4.0, m is about -9.33, so at 0.05 m the ahead distance
                    // is about 4.93.
                    double m = (maxAhead - minAhead) / 0.15;

                    logStr = "aggressiveness-deb2 - minAhead: " + minAhead + ", maxAhead: " + maxAhead + ", m: " + m;

                    double originalAheadDistance = autoSteeringResult;
                    autoSteeringResult = m * distanceToLine + minAhead;

                    // Goal chosen again with the new radius; the first selection must still have
                    // succeeded, since its throw would have left the branch.
                    goalPoint = selectGoalPoint(pivotPoint, nearestPoint, autoSteeringResult, points);

                    Log.i("AutoSteeringCalculator", "aggressiveness-deb3 - aggressiveness: " + String.format(Locale.US, "%.2f", aggressiveness) +
                            ", aheadDistance: " + String.format(Locale.US, "%.2f", autoSteeringResult) +
                            ", distance: " + String.format(Locale.US, "%.2f", distanceToLine) +
                            ", speed: " + String.format(Locale.US, "%.2f", speedInMeterPerSec) +
                            ", originalAheadDistance: " + String.format(Locale.US, "%.2f", originalAheadDistance) +
                            ", diff: " + String.format(Locale.US, "%.2f", originalAheadDistance - autoSteeringResult) +
                            ", workSpeed: " + String.valueOf(workSpeed)
                    );
                }

                Log.i("AutoSteeringCalculator", "final aheadDistance: " + autoSteeringResult + ", distance: " + distanceToLine + ", speed: " + speedInMeterPerSec);

                moveNamedMarker(goalPoint, "goalPoint2", 0x3C);

                Point2D joinPoint = Point2D.midPoint(pivotPoint, goalPoint);
                // The center lies on the perpendicular to travel at the pivot, so the circle of
                // radius R is tangent to the travel direction there and passes through the goal.
                Point2D steerCenter = intersectLines(
                        pivotPoint,
                        joinPoint,
                        goalPoint,
                        referencePoint
                );

                double R = steerCenter.distance(pivotPoint);
                moveNamedMarker(joinPoint, "midPoint", 0x3D);
                moveNamedMarker(steerCenter, "steerCenter", 0x3E);
                drawCircle(steerCenter, R, "AUTO_STEER_CIRCLE", 0x30);

                Line2D pathPointsMiddle = new Line2D(referencePoint, pivotPoint);

                Vector2D pathPointsMiddleVector = pathPointsMiddle.direction();

                // pathPointsMiddle runs from the previous pivot to this one, so it is the travel
                // line that decides the turn direction.
                lastTargetAngle = Math.toDegrees(calculateSteeringAngle(steerCenter, R, pathPointsMiddle));

                // A new thread is started for every fix while showSteeringCurve is on.
                if (configuration.showSteeringCurve) {
                    SteeringCurveTask steeringCurveTask = new SteeringCurveTask(pivotPoint, goalPoint, steerCenter, R, pathPointsMiddleVector, joinPoint, nearestPoint, points, referenceAngle, true);

                    Thread thread = new Thread(steeringCurveTask);
                    thread.start();
                }
            }
        } catch (Exception e) {
            // Any exception, including selectGoalPoint's, ends the steering computation but not
            // the method: the code below still clamps and sends lastTargetAngle, which then holds
            // an earlier fix's value. This sample carries -1.0 in its last field where the normal
            // sample carries workSpeed.
            e.printStackTrace();
            String errorMessage = "onCoordinateReceived exception: " + e.toString();

            if (this.logRecorder.recording && position != null) {

                this.logRecorder.addSample(
                        new AsLogSample(
                                this.accumulatedDistance,
                                lastTargetAngle,
                                this.crossTrackError,
                                angleDifference,
                                speedInMeterPerSec,
                                fixedOffset,
                                0.0,
                                0.0,
                                position.x(),
                                position.y(),
                                autoSteeringResult,
                                aggressiveness,
                                -1.0
                        )
                );
            }
        }

        // Negative and positive angles are scaled by separate calibration factors before clamping.
        if (configuration.useCalibrationCorrectedAngles) {
            lastTargetAngle = lastTargetAngle * ((lastTargetAngle < 0) ? configuration.negativeAngleCorrectionValue : configuration.positiveAngleCorrectionValue);
        }

        // Clamping follows calibration; the maximum test runs first, then the minimum test.
        if (lastTargetAngle > configuration.maxTurningAngleInDegree) {
            String logStr = "MaxMinAngle - angle > configuration.maxTurningAngleInDegree: " + lastTargetAngle + " > " + configuration.maxTurningAngleInDegree;
            lastTargetAngle = configuration.maxTurningAngleInDegree;
        }

        if (lastTargetAngle < configuration.minTurningAngleInDegree) {
            String logStr = "MaxMinAngle - angle < configuration.maxTurningAngleInDegree: " + lastTargetAngle + " > " + configuration.minTurningAngleInDegree;
            lastTargetAngle = configuration.minTurningAngleInDegree;
        }

        String logStr = "FINAL angleInDegree: " + lastTargetAngle;

        String message = "";
        // String.format uses the default locale, which may write a decimal comma; replacing it
        // turns 12.345 into 12.3 followed by a newline.
        message += String.format("%.1f", lastTargetAngle).replace(",", ".") + "\n";

        // Debug builds compute everything but never send the angle.
        if (!BaseApplication.debugBuild) {
            ASTMessage.makeAngle(message).send();
        }

        // This sample is also added after a caught exception, since only the return statements
        // skip it.
        if (this.logRecorder.recording) {

            this.logRecorder.addSample(
                    new AsLogSample(
                            this.accumulatedDistance,
                            lastTargetAngle,
                            this.crossTrackError,
                            angleDifference,
                            speedInMeterPerSec,
                            fixedOffset,
                            0.0,
                            0.0,
                            position.x(),
                            position.y(),
                            autoSteeringResult,
                            aggressiveness,
                            workSpeed
                    )
            );
        }

        // Advancing the reference here makes the next fix's travel vector start at this pivot.
        if (pivotPoint != null) {
            this.referencePoint = new Point2D(pivotPoint.x(), pivotPoint.y());
        }
    }

    /**
     * Persists the value as float; the ahead slopes stay as loadSettings computed them.
     */
    public void setAggressiveness(double aggressiveness) {
        this.aggressiveness = aggressiveness;
        UserSettingsSingleton.getInstance().setAutosteeringAggressiveness((float) aggressiveness);

        String logStr = "setAggressiveness: " + this.aggressiveness;
    }

    public void setFixedOffset(double offset) {
        fixedOffset = offset;
    }

    public void ignoreFlag(boolean isIgnore) {
    }

    /**
     * Stores one less than the persisted value, while loadSettings reads the persisted value
     * unchanged. With the strict speed > workSpeed test, value 6 stored as 5 lets speeds above 5
     * m/s use the aggressiveness-based ahead distance.
     */
    public void setWorkSpeed(int value) {
        workSpeed = value - 1;
        UserSettingsSingleton.getInstance().setAutosteeringWorkSpeed(value);

        String logStr = "SpeedPicker: " + workSpeed;
    }

    /**
     * Replaces configuration and aggressiveness from user settings and derives the ahead slopes
     * and filter limits from them; the constructor calls it before anything else.
     */
    public void loadSettings() {
        UserSettingsSingleton.getInstance().getVehicleWidth();
        UserSettingsSingleton.getInstance().getAllowedOverlap();
        UserSettingsSingleton.getInstance().getAntennaHorisontalOffset();
        UserSettingsSingleton.getInstance().getAntennaVerticalOffset();

        this.configuration = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        this.aggressiveness = UserSettingsSingleton.getInstance().getAutosteeringAggressiveness();

        // The slopes make 7 + slope × (aggressiveness − 0.5) equal minFixedAhead or maxFixedAhead
        // at aggressiveness 0.8; minFixedAhead 4 gives a slope of about -10 and a minimum of 4 at
        // 0.8.
        minAheadSlope = (configuration.minFixedAhead - 7.0) / 0.30000000000000004;
        maxAheadSlope = (configuration.maxFixedAhead - 7.0) / 0.30000000000000004;

        workSpeed = UserSettingsSingleton.getInstance().getAutosteeringWorkSpeed();

        FileLog.i("AutoSteeringCalculator", "aggressiveness: " + this.aggressiveness);

        steeringFilter.setMaxDeviation( this.configuration.efficiencyMonitorMaxValue );
        steeringFilter.setMaxPathLength( this.configuration.efficiencyMonitorPathLength );
    }

    public static double getLastTargetAngle() {
        return lastTargetAngle;
    }

    /**
     * Created in the constructor; samples and lines are recorded only while its recording flag is
     * set.
     */
    public AsLogRecorder logRecorder;
    public BroadcastReceiver logRecordingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Start also records the current line id and points so the log begins with the active
            // line.
            if (intent.getAction().equals(IntentFilters.AS_LOG_RECORDING_START_INTENT.name())) {
                logRecorder.start();
                logRecorder.addLine(closestLineId, points);
            } else if (intent.getAction().equals(IntentFilters.AS_LOG_RECORDING_STOP_INTENT.name())) {
                logRecorder.stop(true);
            }
        }
    };

}
