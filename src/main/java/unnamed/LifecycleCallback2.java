/*
 * Deferred lifecycle step that captures an activity and two bundles. When onLifecycleEvent runs,
 * it hands them to n on the object that DeferredLifecycleHelper.zaa returns for the helper.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;

public final class LifecycleCallback2 implements LifecycleCallback {
    public final Activity activity;
    public final Bundle extras;
    public final DeferredLifecycleHelper helper;
    public final Bundle savedInstanceState;

    public LifecycleCallback2(DeferredLifecycleHelper deferredLifecycleHelper, Activity activity, Bundle bundle, Bundle bundle2) {
        this.helper = deferredLifecycleHelper;
        this.activity = activity;
        this.savedInstanceState = bundle;
        this.extras = bundle2;
    }

    @Override
    public final int getType() {
        // Reports type 0 for every instance.
        return 0;
    }

    @Override
    public final void onLifecycleEvent(LifecycleCallbacks lifecycleCallbacks) {
        // The arguments go in their captured order: activity, savedInstanceState, then extras.
        DeferredLifecycleHelper.zaa(this.helper).n(this.activity, this.savedInstanceState, this.extras);
    }
}
