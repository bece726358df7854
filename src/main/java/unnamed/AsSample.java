package unnamed;

/**
 * One autosteering sample as AsLogRecorder keeps it: the running statistics read these fields and
 * the CSV export writes them in this order.
 */
public class AsSample {
    public double pathLength;
    public double targetAngle;
    public double signedDistance;
    public double headingError;
    public double speed;
    public double measuredAngle;
    public double x;
    public double y;
    public double aheadDistance;
    public double aggressiveness;
    public double workSpeed;
}
