/*
 * Acts as the connector for a client that is not connected. It refuses queued work, reports itself
 * as not connected and ignores connection callbacks. Its connect step disconnects every client
 * reachable from the shared apiClient.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zabi;

import java.util.Collections;

import org.checkerframework.checker.initialization.qual.NotOnlyInitialized;

public final class DisconnectedState implements ApiClientConnector {

    @NotOnlyInitialized
    public final zabi apiClient;

    public DisconnectedState(zabi apiClient) {
        this.apiClient = apiClient;
    }

    @Override
    public final <A extends Api.AnyClient, T extends ApiRequest<? extends Result, A>> T enqueueTask(T t) {
        // Enqueueing always throws, so requests can only be sent once another state has taken
        // over.
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    @Override
    public final void connect() {
        // Runs over every client in apiClient.g, then replaces apiClient.o.p with an immutable
        // empty set.
        for (Api.Client client : this.apiClient.g.values()) {
            client.disconnect();
        }
        this.apiClient.o.p = Collections.emptySet();
    }

    @Override
    public final void onConnected(Bundle bundle) {
    }

    @Override
    public final void onConnectionSuspended(int i) {
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final void onResultWithApi(ConnectionResult connectionResult, Api<?> api, boolean z) {
    }
}
