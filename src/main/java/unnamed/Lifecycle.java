/*
 * Deprecated interface declaring onStart and onStop callbacks for its implementers.
 */
package unnamed;

@Deprecated
public interface Lifecycle {
    void onStart();

    void onStop();

}
