/*
 * Bridges a client callback to the API manager. When a() fires, it posts a SignOutRunnable
 * carrying this adapter through the object returned by GoogleApiManager.zaf for the wrapped
 * manager, instead of doing the work on the caller's thread.
 */
package unnamed;

import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.internal.BaseGmsClient;

public final class ConnectionCallbackAdapter implements BaseGmsClient.e {
    public final zabq apiManager;

    public ConnectionCallbackAdapter(zabq apiManager) {
        this.apiManager = apiManager;
    }

    @Override
    public final void a() {
        GoogleApiManager.zaf(this.apiManager.n).post(new SignOutRunnable(this));
    }
}
