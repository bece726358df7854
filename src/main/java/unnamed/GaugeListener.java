package unnamed;

/**
 * Set on a gauge view, which calls it when the view leaves the window.
 */
public interface GaugeListener {
    void onDetachedFromWindow();
}
