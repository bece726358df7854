/*
 * Wraps a listener after checking its inputs: a Looper or a non-null Executor, a non-null listener
 * and a non-empty tag. ListenerKey identifies a listener by its instance identity together with a
 * string id.
 */
package unnamed;

import android.os.Looper;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * Holds a listener together with the thread it is meant to be called on.
 */
public final class ListenerHolder<L> {

    /**
     * Volatile, so a listener set on one thread is seen by the threads that read it.
     */
    public volatile L listener;

    public ListenerHolder(Looper looper, L l, String tag) {
        new MainThreadExecutor(looper);
        this.listener = Preconditions.checkNotNull(l, "Listener must not be null");
        // Throws when the tag is null or empty.
        Preconditions.checkNotEmpty(tag);
    }

    public ListenerHolder(Executor executor, L l, String tag) {
        Preconditions.checkNotNull(executor, "Executor must not be null");
        this.listener = Preconditions.checkNotNull(l, "Listener must not be null");
        Preconditions.checkNotEmpty(tag);
    }

    /**
     * Identifies a listener by its instance and a string id.
     */
    public static final class ListenerKey<L> {

        public final L listener;
        public final String id;

        /**
         * id must not be null, because equals and hashCode call methods on it.
         */
        public ListenerKey(L l, String id) {
            this.listener = l;
            this.id = id;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ListenerKey)) {
                return false;
            }
            ListenerKey listenerKey = (ListenerKey) obj;

            // Compare the wrapped listener by identity.
            return listener == listenerKey.listener && id.equals(listenerKey.id);
        }

        @Override
        public int hashCode() {
            // Uses the identity hash to agree with the reference comparison in equals, even when
            // the listener overrides hashCode.
            return System.identityHashCode(listener) * 31 + id.hashCode();
        }
    }
}
