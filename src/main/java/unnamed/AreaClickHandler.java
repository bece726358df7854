package unnamed;

/**
 * Told when the gauge of a resettable measurement is clicked.
 */
public interface AreaClickHandler {
    void onAreaClick(AreaResetListener monitor);
}
