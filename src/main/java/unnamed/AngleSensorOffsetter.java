/*
 * Works out an angle offset by averaging angle readings taken while the device moves along a
 * straight run. onLocationReceived is called with each position fix. It ignores fixes while
 * collecting is off or during the pause after the last success. Otherwise it buffers fixes above
 * minSpeed, drops samples far from the newest position, and once the buffer forms a long enough
 * straight run it stores the mean angle in angleOffset. startCalibration arms one run and
 * setAutoCalibration(true) keeps runs going. points, timestamps and speeds are parallel lists,
 * cleared together on every path that clears them.
 */
package unnamed;

import android.location.Location;
import android.util.Log;

import hu.ralnovik.log.KMLLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;
import math.geom2d.line.Line2D;

public class AngleSensorOffsetter {
    /**
     * Buffered positions; index i here matches index i in timestamps and speeds.
     */
    public List<Point2D> points;
    public List<Long> timestamps;
    public List<Double> angles;
    public List<Double> speeds;
    /**
     * Distance limit, in Point2D.distance units, that a buffered sample may lie from the newest
     * position. It also sets the minimum run length at 0.75 of this value.
     */
    public double clusterRadius;
    /**
     * Largest distance a buffered sample may lie from the Line2D through the first and last
     * samples for the run to count as straight.
     */
    public double maxDeviation;

    /**
     * Gate for onLocationReceived; while false every fix is ignored and the buffers keep their
     * contents.
     */
    public boolean collecting;
    public double minSpeed = 1;  // m/s, sebesség határ

    /**
     * Mean of the angle values from the last successful run; 0 until a run succeeds.
     */
    public double angleOffset;
    public int calibrationDelaySeconds;
    /**
     * Wall-clock millis of the last success; fixes are ignored until calibrationDelaySeconds have
     * passed since it.
     */
    public long lastCalibrationTime;
    /**
     * When false, collecting switches off after one successful run; when true, collection
     * continues after each success.
     */
    public boolean keepCalibrating;

    public AngleSensorOffsetter(double clusterRadius, double maxDeviation) {
        this.angleOffset = 0;
        this.collecting = false;
        this.keepCalibrating = false;
        this.clusterRadius = clusterRadius;
        this.points = new ArrayList<Point2D>();
        this.calibrationDelaySeconds = UserSettingsSingleton.getInstance().getAutoWheelAngleOffsetPause();
        // Set one full delay in the past so the first fix is not held back: with a delay of 30 s
        // the gate compares now with now−30000+30000 and passes at once.
        this.lastCalibrationTime = System.currentTimeMillis() - this.calibrationDelaySeconds * 1000;
        this.maxDeviation = maxDeviation;
        timestamps = new ArrayList<Long>();
        angles = new ArrayList<Double>();
        speeds = new ArrayList<Double>();
        // Reads the stored setting, so auto calibration resumes on construction and writes the
        // same value back to the settings.
        if (UserSettingsSingleton.getInstance().isAutoWheelAngleOffsetEnabled())
            this.setAutoCalibration(true);
    }

    /**
     * Returns the millis between the first and last samples of an accepted run, or null when this
     * fix finished no calibration.
     */
    public Long onLocationReceived(Location location, Point2D position, double angle) {
        // The delay is read on every call, so a change made through setCalibrationDelaySeconds
        // applies to the next fix.
        if (this.collecting == false || System.currentTimeMillis() < lastCalibrationTime + calibrationDelaySeconds * 1000)
            return null;
        // A fix at or below minSpeed discards the whole buffer, so a run must be unbroken movement
        // above that speed.
        if (location.getSpeed() > this.minSpeed) {
            this.points.add(position);
            this.timestamps.add(System.currentTimeMillis());
            // The angle reading is kept in the speeds list, and that list is what gets averaged
            // into angleOffset.
            this.speeds.add(angle);

            // Keeps only samples whose distance() against the newest position is below clusterRadius,
            // copying all three lists together so their indices stay aligned.
            List<Point2D> pts = new ArrayList<Point2D>();
            List<Long> tims = new ArrayList<Long>();
            List<Double> sps = new ArrayList<Double>();
            for (int i = 0; i < this.points.size(); i++)
                if (position.distance(this.points.get(i)) < this.clusterRadius) {
                    pts.add(this.points.get(i));
                    tims.add(this.timestamps.get(i));
                    sps.add(this.speeds.get(i));
                }
            this.points.clear();
            this.timestamps.clear();
            this.speeds.clear();
            this.points.addAll(pts);
            this.timestamps.addAll(tims);
            this.speeds.addAll(sps);

            // At least three samples are needed before the straightness test runs.
            if (points.size() > 2) {
                Point2D firstPoint = points.get(0);
                Point2D lastPoint = points.get(points.size() - 1);
                // First and last samples must be far enough apart, e.g. radius 20 needs distance() above
                // 15.
                if (firstPoint.distance(lastPoint) > clusterRadius * 0.75) {
                    Line2D segment = new Line2D(firstPoint, lastPoint);
                    boolean allPointsEndorseIt = true;
                    // Any sample at or beyond maxDeviation fails the run; a NaN distance also
                    // fails, because the test is written as not-less-than.
                    for (int i = 0; i < points.size(); i++)
                        if (!(Math.abs(segment.distance(points.get(i))) < maxDeviation)) {
                            allPointsEndorseIt = false;
                            break;
                        }
                    if (allPointsEndorseIt) {
                        // Uses the timestamps of the first and last samples kept after filtering,
                        // not the time of the first fix ever buffered.
                        Long elapsed = timestamps.get(timestamps.size() - 1) - timestamps.get(0);
                        // Restarts the pause, so further fixes are ignored for
                        // calibrationDelaySeconds.
                        this.lastCalibrationTime = System.currentTimeMillis();
                        Log.i("AngleSensorOffsetter", "Angle Sensor Offsetting was successful - (onLocationReceived) (autoAngleSensorOffsetCalculation)");
                        KMLLog.addOffsetMark(location);
                        double offset=0;
                        // Plain mean of the buffered angles. For example, angles 1.0, 2.0 and 3.0
                        // give 6.0 / 3 = 2.0. The list holds more than two entries here, so the
                        // divisor is never zero.
                        for (int i = 0; i < this.speeds.size(); i++) {
                            offset += this.speeds.get(i);
                        }
                        angleOffset = offset / this.speeds.size();
                        // Empties the buffers so the next run starts with no samples from this
                        // one.
                        this.points.clear();
                        timestamps.clear();
                        speeds.clear();
                        // In one-shot mode a single success switches collection off until
                        // startCalibration is called again.
                        if (this.keepCalibrating == false)
                            collecting = false;
                        return elapsed;
                    }
                }
            }
        }
        else {
            points.clear();
            timestamps.clear();
            speeds.clear();
        }
        return null;
    }

    public double getAngleOffset() {
        return this.angleOffset;
    }

    /**
     * Arms collection without clearing the buffers or touching keepCalibrating, so existing
     * samples still count.
     */
    public void startCalibration() {
        this.collecting = true;
    }

    /**
     * Persists the choice in the user settings. False also stops collection and discards all
     * buffered samples, including angles.
     */
    public void setAutoCalibration(boolean state) {
        UserSettingsSingleton.getInstance().setAutoWheelAngleOffsetEnabled(state);
        this.keepCalibrating = state;
        if (state)
            collecting = true;
        else {
            collecting = false;
            this.points.clear();
            this.timestamps.clear();
            this.angles.clear();
            this.speeds.clear();
        }
    }

    /**
     * Changes only the pause length; lastCalibrationTime is left as it is.
     */
    public void setCalibrationDelaySeconds(int delay) {
        calibrationDelaySeconds = delay;
    }
}
