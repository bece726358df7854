package unnamed;

import java.util.Iterator;

public final class ListBuilder<E> extends BaseArrayBuilder<E> {

    /**
     * The requested capacity is ignored; 4 is always passed on.
     */
    public ListBuilder(int initialCapacity) {
        super(4);
    }

	public final ListBuilder<E> add(E e) {
		super.append(e);
		return this;
	}

	/**
	 * Exhausts the iterator and appends in iteration order. Returns this for chaining.
	 */
	public final ListBuilder<E> addAll(Iterator<? extends E>iter) {
		while (iter.hasNext()) {
			super.append(iter.next());
		}
		return this;
	}

}
