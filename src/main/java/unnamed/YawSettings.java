/*
 * Plain settings holder without any logic, so each field starts at false or zero until a reader
 * fills it. The general switches, gains, speed and turn thresholds and the window lengths come
 * first. Four groups follow, named sensitive, medium, strong and extreme, and each holds the same
 * five kinds of value.
 */
package unnamed;

/**
 * Yaw offset settings read by YawSensorHandler and YawOffsetter. Each offsetter tier has its own
 * target offset, delay, line tolerance, offset range and stable threshold.
 */
public class YawSettings {
    public boolean showToasts;
    public boolean detectReverse;
    public boolean autoOffsetEnabled;
    public boolean useMultipleOffsetters;
    public boolean smoothingEnabled;
    public double offsetGain;
    public double minSpeed;
    public double minOffsetDiff;
    public double strongTurnThreshold;
    public double mediumTurnThreshold;
    public int mediumWindowSeconds;
    public int strongWindowSeconds;
    public int extremeWindowSeconds;

    /**
     * The per-tier delays are whole seconds, while the offsets, tolerances, ranges and thresholds
     * are doubles.
     */
    public double sensitiveTargetOffset;
    public int sensitiveDelaySeconds;
    public double sensitiveLineTolerance;
    public double sensitiveOffsetRange;
    public double sensitiveStableThreshold;

    public double mediumTargetOffset;
    public int mediumDelaySeconds;
    public double mediumLineTolerance;
    public double mediumOffsetRange;
    public double mediumStableThreshold;

    public double strongTargetOffset;
    public int strongDelaySeconds;
    public double strongLineTolerance;
    public double strongOffsetRange;
    public double strongStableThreshold;

    public double extremeTargetOffset;
    public int extremeDelaySeconds;
    public double extremeLineTolerance;
    public double extremeOffsetRange;
    public double extremeStableThreshold;
}
