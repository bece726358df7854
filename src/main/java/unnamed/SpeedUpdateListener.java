/*
 * Callback that receives one speed value each time it changes.
 */
package unnamed;

public interface SpeedUpdateListener {
    void onSpeedUpdate(double speed);
}
