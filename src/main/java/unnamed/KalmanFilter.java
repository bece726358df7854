/*
 * Smooths a stream of float readings with a scalar Kalman update. The state persists between
 * filter calls, so readings must arrive in order and each signal needs its own instance.
 */
package unnamed;

/**
 * Simplest version of a Kalman filter.
 */
public class KalmanFilter {
    public float measurementNoise = 0.005f;
    public float processNoise = 0.0003f;

    // Values that are adjusted during updates
    public float estimate = 0f;
    public float actualEstimate = 0f;
    public float errorCovariance = 1f;

    public float gain = 0f;
    public float predictedErrorCovariance = 0f;
    public float priorEstimate = 0f;
    public float previousEstimate = 0f;


    public float filter(float data) {
        predictedErrorCovariance = errorCovariance + processNoise;
        // On the first call the predicted covariance is 1 + 0.0003 = 1.0003, so the gain is about
        // 1.0003 / 1.0053 ≈ 0.995 and the estimate moves almost all the way to the reading. The
        // gain then shrinks as errorCovariance falls.
        gain = predictedErrorCovariance / (predictedErrorCovariance + measurementNoise);
        errorCovariance = (1 - gain) * predictedErrorCovariance;
        priorEstimate = estimate;
        previousEstimate = estimate;
        estimate = priorEstimate + gain * (data - priorEstimate);

        actualEstimate = estimate;
        // Blend the estimate with the raw measurement
        actualEstimate = actualEstimate * 0.5f + data * 0.5f;
        return actualEstimate;
    }
}
