package unnamed;

/**
 * A measurement that can be set back to zero.
 */
public interface AreaResetListener {
    void onReset();
}
