/*
 * When a() runs, starts the stored intent for a result with request code 2 through the activity
 * host, and does nothing if the intent is null.
 */
package unnamed;

import android.content.Intent;

import com.google.android.gms.common.internal.zag;

public final class IntentLauncher extends zag {
    public final Intent intent;
    public final ActivityHost activityHost;

    public IntentLauncher(Intent intent, ActivityHost activityHost, int i) {
        this.intent = intent;
        this.activityHost = activityHost;
    }

    @Override
    public final void a() {
        if (this.intent != null) {
            this.activityHost.startActivityForResult(this.intent, 2);
        }
    }
}
