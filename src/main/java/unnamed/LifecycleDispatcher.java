/*
 * Calls lifecycle callbacks on one LifecycleCallback according to the level that zzd.zza reports
 * for the owner. The calls add up in a fixed order: d for any level above 0, then h, f, i and e as
 * the level reaches 2, 3, 4 and 5, so level 3 gives d, h, f.
 */
package unnamed;

import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.common.api.internal.zzd;

public final class LifecycleDispatcher implements Runnable {
    public final zzd owner;
    public final LifecycleCallback callback;
    public final String bundleKey;

    public LifecycleDispatcher(zzd owner, LifecycleCallback callback, String bundleKey) {
        this.owner = owner;
        this.callback = callback;
        this.bundleKey = bundleKey;
    }

    @Override
    public final void run() {
        if (zzd.zza(this.owner) > 0) {
            // d gets the bundle stored under bundleKey, or null when zzd.zzb returns nothing.
            callback.d(zzd.zzb(this.owner) != null ? zzd.zzb(this.owner).getBundle(bundleKey) : null);
        }

        if (zzd.zza(this.owner) >= 2) {
            callback.h();
        }

        if (zzd.zza(this.owner) >= 3) {
            callback.f();
        }

        if (zzd.zza(this.owner) >= 4) {
            callback.i();
        }

        if (zzd.zza(this.owner) >= 5) {
            callback.e();
        }
    }
}
