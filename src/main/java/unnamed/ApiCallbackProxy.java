/*
 * Wraps a listener so a subclass can deliver it once. notifyListener reads the listener under the
 * proxy's own lock and passes it to deliverListener outside that lock. It then marks the proxy as
 * reused and unregisters it. Unregistering clears the listener and removes the proxy from the
 * collection returned by BaseGmsClient.zzf, holding that collection's lock while removing.
 */
package unnamed;

import com.google.android.gms.common.internal.BaseGmsClient;

public abstract class ApiCallbackProxy<TListener> {
    public final BaseGmsClient client;
    public TListener listener;
    public boolean reused;

    public ApiCallbackProxy(BaseGmsClient client, Object listener) {
        this.client = client;
        this.listener = (TListener) listener;
        this.reused = false;
    }

    public abstract void deliverListener(TListener listener);

    public abstract void notifyFailure();

    public final void unregister() {
        clearListener();
        synchronized (BaseGmsClient.zzf(this.client)) {
            BaseGmsClient.zzf(this.client).remove(this);
        }
    }

    public final void clearListener() {
        synchronized (this) {
            this.listener = null;
        }
    }

    public final void notifyListener() {
        Object obj;
        // The listener is copied under the lock, and deliverListener runs after the lock is
        // released, so subclass code does not run while holding this proxy's monitor.
        synchronized (this) {
            obj = this.listener;
            if (this.reused) {
                String valueOf = String.valueOf(this.toString());
                new StringBuilder(valueOf.length() + 47).append("Callback proxy ").append(valueOf).append(" being reused. This is not safe.").toString();
            }
        }
        // A listener already cleared by clearListener is skipped, but the proxy is still marked
        // reused and unregistered below.
        if (obj != null) {
            try {
                deliverListener((TListener) obj);
            } catch (RuntimeException e) {
                throw e;
            }
        }
        synchronized (this) {
            this.reused = true;
        }
        unregister();
    }
}
