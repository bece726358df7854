package unnamed;

/**
 * Keeps the last {@link #CAPACITY} elements added. Index 0 is the newest element; slots not filled
 * yet read as null. Adding to a full buffer drops the oldest element.
 */
public class RingBuffer<E> {

    public static final int CAPACITY = 20;

    public final Object[] elements = new Object[CAPACITY];
    /** Slot the next element is written to. */
    public int head = 0;
    public int count = 0;

    public void add(E element) {
        elements[head] = element;
        head = (head + 1) % CAPACITY;
        if (count < CAPACITY) {
            count++;
        }
    }

    /** The number of slots, filled or not. */
    public int size() {
        return CAPACITY;
    }

    /** The i-th newest element (0 is the newest), or null where nothing was stored yet. */
    @SuppressWarnings("unchecked")
    public E get(int i) {
        if (i < 0 || i >= count) {
            return null;
        }
        return (E) elements[(head - 1 - i + CAPACITY) % CAPACITY];
    }

    /** The oldest element stored, or null when the buffer is empty. */
    public E getOldest() {
        return count == 0 ? null : get(count - 1);
    }
}
