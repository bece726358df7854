package unnamed;

/**
 * The sample NavigationAutoSteeringCalculator records for each fix. The measured angle is the
 * wheel angle the controller last reported ("RA,"), which the calculator keeps as fixedOffset.
 */
public class AsLogSample extends AsSample {

    /**
     * The calculator passes 0.0 for reserved1 and reserved2; the recorder reads neither.
     */
    public AsLogSample(double pathLength, double targetAngle, double signedDistance, double headingError,
                       double speed, double measuredAngle, double reserved1, double reserved2,
                       double x, double y, double aheadDistance, double aggressiveness, double workSpeed) {
        this.pathLength = pathLength;
        this.targetAngle = targetAngle;
        this.signedDistance = signedDistance;
        this.headingError = headingError;
        this.speed = speed;
        this.measuredAngle = measuredAngle;
        this.x = x;
        this.y = y;
        this.aheadDistance = aheadDistance;
        this.aggressiveness = aggressiveness;
        this.workSpeed = workSpeed;
    }
}
