/*
 * Runnable that replays stages on a LifecycleCallback up to a level read from its owner through
 * zzb.zza. The first call receives the Bundle stored under tag in the owner's state from zzb.zzb,
 * or null when that state is absent.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzb;

public final class LifecycleStateDispatcher implements Runnable {

    public final LifecycleCallback callback;
    public final String tag;
    public final zzb owner;

    public LifecycleStateDispatcher(zzb owner,
                                    LifecycleCallback callback,
                                    String tag) {
        this.owner = owner;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public final void run() {
        // Each threshold adds one call in fixed order: 1 calls only d, 3 calls d, h and f, and 0
        // or below calls nothing; zza is read again before each check.
        if (zzb.zza(owner) > 0) {
            LifecycleCallback lifecycleCallback = callback;
            Bundle savedState = zzb.zzb(owner) != null ? zzb.zzb(owner).getBundle(tag) : null;
            lifecycleCallback.d(savedState);
        }
        if (zzb.zza(owner) >= 2) {
            callback.h();
        }
        if (zzb.zza(owner) >= 3) {
            callback.f();
        }
        if (zzb.zza(owner) >= 4) {
            callback.i();
        }
        if (zzb.zza(owner) >= 5) {
            callback.e();
        }
    }
}
