/*
 * Callback that receives a single double value per call, without a unit.
 */
package unnamed;

public interface ValueListener {
    void onValue(double value);
}
