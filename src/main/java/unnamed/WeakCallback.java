/*
 * Callback that holds its zabe weakly; run passes it to zabe.zai while it is still reachable and
 * otherwise does nothing.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zabe;

import java.lang.ref.WeakReference;

public final class WeakCallback extends CallbackBase
{
    public final WeakReference<zabe> zabeRef;
    
    public WeakCallback(final zabe referent) {
        this.zabeRef = new WeakReference<zabe>(referent);
    }
    
    @Override
    public final void run() {
        final zabe client = this.zabeRef.get();
        if (client == null) {
            return;
        }
        zabe.zai(client);
    }
}
