/*
 * Exposes a DataHolder as a DataBuffer and treats a null holder as an empty buffer: count 0, null
 * metadata and a release that does nothing. close is the same as release, and iteration walks this
 * buffer through DataBufferIterator.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.data.DataHolder;

import java.util.Iterator;

public abstract class DataHolderBuffer<T> implements DataBuffer<T> {
	public DataHolder dataHolder;

	@Override
	public final void close() {
		release();
	}

	@Override
	public int getCount() {
		if (this.dataHolder != null) {
			return this.dataHolder.getCount();
		}
		return 0;
	}

	@Override
	public final Bundle getMetadata() {
		if (this.dataHolder == null) {
			return null;
		}
		return this.dataHolder.getMetadata();
	}

	@Override
	public Iterator<T> iterator() {
		return new DataBufferIterator<>(this);
	}

	@Override
	public void release() {
		if (this.dataHolder != null) {
			this.dataHolder.close();
		}
	}
}
