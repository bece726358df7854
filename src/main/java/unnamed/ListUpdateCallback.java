package unnamed;

/**
 * Receives reset, insert, remove and move notifications by index.
 */
public interface ListUpdateCallback {
    void notifyReset();

    void notifyInserted(Object object, int index);

    void notifyRemoved(int index);

    void notifyMoved(Object object, int index, int otherIndex);
}
