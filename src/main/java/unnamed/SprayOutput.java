package unnamed;

/**
 * Receives the values a rate handler derives for the sprayer: target and measured application
 * rate, liquid used since the last report, measured and set pressure, and current and target
 * flow.
 */
public interface SprayOutput {
    void onTargetRateChanged(float appRate);

    void onAppRateChanged(float appRate);

    void onLiquidLevelChanged(float liquidLevel);

    void onPressureChanged(float pressure, float setPressure);

    void onOutputChanged(float flow, float targetFlow);
}
