/*
 * Relays each boolean passed to a() to the object returned by GoogleApiManager.zaf, as a message
 * with what 1 and the boxed boolean as its object.
 */
package unnamed;

import com.google.android.gms.common.api.internal.BackgroundDetector;
import com.google.android.gms.common.api.internal.GoogleApiManager;

public final class BackgroundListener implements BackgroundDetector.a {
    public final GoogleApiManager manager;

    public BackgroundListener(GoogleApiManager googleApiManager) {
        this.manager = googleApiManager;
    }

    @Override
    public final void a(boolean z) {
        GoogleApiManager.zaf(this.manager).sendMessage(GoogleApiManager.zaf(this.manager).obtainMessage(1, Boolean.valueOf(z)));
    }
}
