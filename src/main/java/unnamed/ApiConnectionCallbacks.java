/*
 * Receives Google API client connection callbacks and forwards them to the zaaw held in manager.
 * On connect it passes an ApiClientHolder wrapping manager to j on the object from zaaw.zan. On
 * failure, while holding the lock from zaaw.zap, it runs zaq then zau when zay accepts the result,
 * and zas otherwise. Suspension does nothing.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zaaw;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.Preconditions;

public final class ApiConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public final zaaw manager;

    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final void onConnected(Bundle bundle) {
        // Preconditions.checkNotNull throws NullPointerException when zaaw.zal returns null, so
        // onConnected stops before anything is handed on.
        ClientSettings clientSettings = Preconditions.checkNotNull(zaaw.zal(this.manager));
        Preconditions.checkNotNull(zaaw.zan(this.manager)).j(new ApiClientHolder(this.manager));
    }

    public ApiConnectionCallbacks(zaaw manager, ManagerFactory managerFactory) {
        this.manager = manager;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        zaaw.zap(this.manager).lock();
        try {
            if (zaaw.zay(this.manager, connectionResult)) {
                zaaw.zaq(this.manager);
                zaaw.zau(this.manager);
            } else {
                zaaw.zas(this.manager, connectionResult);
            }
        } finally {
            // The finally block releases the lock even when a zaaw call throws.
            zaaw.zap(this.manager).unlock();
        }
    }

}
