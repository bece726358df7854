package unnamed;

import java.util.Iterator;

/**
 * Iterators that don't support remove should extend this type.
 */
public abstract class ReadOnlyIterator<E> implements Iterator<E> {
    @Override // java.util.Iterator
    @Deprecated
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
