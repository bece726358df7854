/*
 * Adapts a zzag to IndexedIterator, passing its size and start position and reading elements by
 * index.
 */
package unnamed;

import com.google.android.gms.internal.common.zzag;

public final class IndexedView<E> extends IndexedIterator<E> {
    public final zzag<E> source;
    public IndexedView(zzag<E> source, int position) {
        super(source.size(), position);
        this.source = source;
    }
    @Override
    public final E get(int position) {
        return this.source.get(position);
    }
}
