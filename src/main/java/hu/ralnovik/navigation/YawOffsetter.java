/*
 * Watches a sliding window of samples taken while moving and fires one calibration event when the
 * track runs straight and the supplied offset readings stay steady. Each accepted sample is
 * appended to four parallel lists. addSample tests the window, and on success reports the averaged
 * angle and mean offset to the listener, then clears itself and goes inactive until start is
 * called again. After each trigger, a delay blocks new samples. The type selects which group of
 * thresholds loadSettings reads, and setSmoothing tells the listener when the mean offset enters
 * or leaves the band between stableThreshold and largeThreshold.
 */
package hu.ralnovik.navigation;

import hu.ralnovik.coordinatesystem.GeneralCalculations;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

import unnamed.YawOffsetListener;
import unnamed.YawSettings;

public class YawOffsetter {

    /**
     * Each type reads its own tolerance, delay and distance settings in loadSettings; Custom reads
     * the medium values.
     */
    public enum YawOffsetterType {
        Extreme,
        Strong,
        Medium,
        Sensitive,
        Custom
    }

    public boolean active;
    public boolean smoothing;
    public YawOffsetListener listener;

    /**
     * Parallel lists: index i of each belongs to the same sample, so every add, remove and clear
     * touches all four.
     */
    public List<Point2D> points;
    public List<Long> timestamps;
    public List<Double> angles;
    public List<Double> offsets;

    public double targetOffset;
    public double stableThreshold;
    public double largeThreshold;
    public double lineTolerance;
    /**
     * Largest allowed spread between the smallest and largest buffered offset for a window to
     * count as steady.
     */
    public double offsetRange;
    public double minSpeed;
    /**
     * Window bounds set by setTargetOffset: triggering needs more than minDistance between the
     * oldest and newest point, and a failed window beyond maxDistance drops its oldest sample.
     */
    public double minDistance;
    public double maxDistance;

    public long lastTriggerTime;
    public YawOffsetterType type;
    public int delaySeconds;
    public boolean smoothingEnabled;

    public YawOffsetter (YawOffsetListener listener) {
        active = false;
        smoothing = false;
        this.listener = listener;
        this.points = new ArrayList<Point2D>();
        this.timestamps = new ArrayList<Long>();
        this.angles = new ArrayList<Double>();
        this.offsets = new ArrayList<Double>();
        this.type = YawOffsetterType.Custom;
        loadSettings();
        // Relies on loadSettings having set delaySeconds. Backdating by the delay lets the first
        // sample pass the throttle at once: with a 5 s delay, lastTriggerTime is now minus 5000,
        // so minTime in addSample equals now.
        this.lastTriggerTime = System.currentTimeMillis() - (this.delaySeconds * 1000);
    }

    public YawOffsetter (YawOffsetListener listener, YawOffsetterType type) {
        active = false;
        smoothing = false;
        this.listener = listener;
        this.points = new ArrayList<Point2D>();
        this.timestamps = new ArrayList<Long>();
        this.angles = new ArrayList<Double>();
        this.offsets = new ArrayList<Double>();
        this.type = type;
        loadSettings();
        this.lastTriggerTime = System.currentTimeMillis() - (this.delaySeconds * 1000);
    }

    public boolean isActive () {
        return active;
    }

    public void start () {
        points.clear();
        timestamps.clear();
        angles.clear();
        offsets.clear();
        active = true;
    }

    public void addSample(float speed, Point2D location, double angle, double offset) {
        // Samples arriving while inactive, or within delaySeconds of the last trigger, are dropped
        // without touching the buffers.
        if (!active) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        long minTime = lastTriggerTime + (delaySeconds * 1000);
        if (currentTime < minTime) {
            return;
        }

        // A sample at or below minSpeed empties the whole window, so a track only counts if it is
        // driven without slowing down.
        if(speed > minSpeed){
            points.add(location);
            timestamps.add(System.currentTimeMillis());
            angles.add(angle);
            offsets.add(offset);

            // At least three samples are needed before the window is judged.
            if (points.size() > 2) {
                Point2D oldestPoint = points.get(0);
                Point2D newestPoint = points.get(points.size() - 1);

                double distance = oldestPoint.distance(newestPoint);

                if (distance > minDistance) {
                    // the track must stay close to the straight line between its first and last point
                    Line2D line = new Line2D(oldestPoint, newestPoint);
                    boolean collinear = true;
                    double maxDifference = 0.0;
                    // Stops at the first point farther than lineTolerance from the line built from
                    // the oldest and newest points.
                    for (int i = 0; i < points.size(); i++) {
                        double difference = line.distance(points.get(i));
                        if(difference > maxDifference){
                            maxDifference = difference;
                        }
                        if (Math.abs(difference) > lineTolerance) {
                            collinear = false;
                            break;
                        }
                    }
                    // The list holds at least three entries here, so min and max always have
                    // values.
                    double minOffset = Collections.min(offsets);
                    double maxOffset = Collections.max(offsets);
                    double sumOffsets = 0.0;
                    double offset2 = 0.0;
                    for (int j = 0; j < offsets.size(); j++) {
                        sumOffsets += offsets.get(j);
                    }
                    offset2 = sumOffsets / (double)offsets.size();
                    // A spread equal to or above offsetRange fails the window; for example,
                    // offsets from 1.0 to 1.6 with offsetRange 0.5 fail.
                    if (!(Math.abs(maxOffset - minOffset) < offsetRange)) {
                        collinear = false;
                    }
                    if (collinear) {
                        // A mean below stableThreshold triggers with offset 0 and smoothing off. A
                        // mean between the two thresholds keeps its value but triggers only when
                        // smoothingEnabled. A mean at or above largeThreshold never triggers. A
                        // mean exactly equal to stableThreshold lands in the last branch.
                        if (Math.abs(offset2) < stableThreshold) {
                            setSmoothing(false);
                            offset2 = 0.0;
                        }
                        else if ((Math.abs(offset2) > stableThreshold) && (Math.abs(offset2) < largeThreshold)) {
                            setSmoothing(true);
                            if (!smoothingEnabled) {
                                collinear = false;
                                offset2 = 0.0;
                            }
                        }
                        else {
                            setSmoothing(false);
                            collinear = false;
                            offset2 = 0.0;
                        }
                    } else {
                        offset2 = 0.0;
                    }
                    // On a trigger the window is emptied and the offsetter deactivates, so the
                    // owner must call start before it collects again.
                    if (collinear) {
                        lastTriggerTime = System.currentTimeMillis();
                        double avgAngle = GeneralCalculations.getAngleAvg(angles);
                        points.clear();
                        timestamps.clear();
                        angles.clear();
                        offsets.clear();
                        active = false;
                        // An average of -1000 suppresses the callback, but the trigger time and
                        // deactivation still apply.
                        if (avgAngle != -1000) {
                            listener.onOffset(avgAngle, offset2, type);
                        }
                    } else if (distance > maxDistance) {
                        points.remove(0);
                        timestamps.remove(0);
                        angles.remove(0);
                        offsets.remove(0);
                    }
                }
            }
        } else {
            points.clear();
            timestamps.clear();
            angles.clear();
            offsets.clear();
        }
    }

    public void setTargetOffset(double targetOffset) {
        this.targetOffset = targetOffset;
        // Example: a target of 10 gives a window between 9.5 and 10.5 from the oldest to the
        // newest point.
        minDistance = targetOffset - 0.5;
        maxDistance = targetOffset + 0.5;
    }

    public void setSmoothing(boolean smoothing) { //csak ha változott
        // Notifies the listener only when the state changes; the field is written in either case.
        if (this.smoothing != smoothing) {
            this.listener.onSmoothingChanged(smoothing);
        }
        this.smoothing = smoothing;
    }

    public void stop () {
        active = false;
        points.clear();
        timestamps.clear();
        angles.clear();
        offsets.clear();
    }

    /**
     * largeThreshold comes from the shared minOffsetDiff setting rather than a per-type value. A
     * later call updates the thresholds but neither clears the buffers nor recomputes
     * lastTriggerTime.
     */
    public void loadSettings() {
        YawSettings settings = UserSettingsSingleton.getInstance().getYawSettings();
        smoothingEnabled = settings.smoothingEnabled;
        minSpeed = settings.minSpeed;
        largeThreshold = settings.minOffsetDiff;
        switch (this.type){
            case Sensitive:
                setTargetOffset(settings.sensitiveTargetOffset);
                delaySeconds = settings.sensitiveDelaySeconds;
                this.lineTolerance = settings.sensitiveLineTolerance;
                this.offsetRange = settings.sensitiveOffsetRange;
                this.stableThreshold = settings.sensitiveStableThreshold;
                break;
            case Medium:
                setTargetOffset(settings.mediumTargetOffset);
                delaySeconds = settings.mediumDelaySeconds;
                this.lineTolerance = settings.mediumLineTolerance;
                this.offsetRange = settings.mediumOffsetRange;
                this.stableThreshold = settings.mediumStableThreshold;
                break;
            case Strong:
                setTargetOffset(settings.strongTargetOffset);
                delaySeconds = settings.strongDelaySeconds;
                this.lineTolerance = settings.strongLineTolerance;
                this.offsetRange = settings.strongOffsetRange;
                this.stableThreshold = settings.strongStableThreshold;
                break;
            case Extreme:
                setTargetOffset(settings.extremeTargetOffset);
                delaySeconds = settings.extremeDelaySeconds;
                this.lineTolerance = settings.extremeLineTolerance;
                this.offsetRange = settings.extremeOffsetRange;
                this.stableThreshold = settings.extremeStableThreshold;
                break;
            case Custom:
                setTargetOffset(settings.mediumTargetOffset);
                delaySeconds = settings.mediumDelaySeconds;
                this.lineTolerance = settings.mediumLineTolerance;
                this.offsetRange = settings.mediumOffsetRange;
                this.stableThreshold = settings.mediumStableThreshold;
                break;
        }
    }
}
