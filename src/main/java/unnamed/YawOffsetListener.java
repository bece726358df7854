package unnamed;

import hu.ralnovik.navigation.YawOffsetter;

/**
 * Receives the offsets a YawOffsetter finds and its smoothing state.
 */
public interface YawOffsetListener {
    void onOffset(Double gpsAngle, Double imuAngle, YawOffsetter.YawOffsetterType offsetterType);

    void onSmoothingChanged(boolean smoothingStart);
}
