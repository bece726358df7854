/*
 * Contract for a component that connects to a service, reports whether it is connected, queues
 * requests and receives connection callbacks.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract interface ApiClientConnector {

    public abstract void connect();

    public abstract boolean isConnected();

    /**
     * Returns a value of the request's own type T, so callers keep the concrete request class.
     */
    public abstract <A extends ServiceApi.Client, T extends ApiRequest<? extends ApiResult, A>> T enqueueTask(T apiRequest);

    public abstract void onConnected(Bundle bundle);

    public abstract void onConnectionSuspended(int cause);

    public abstract void onResultWithApi(ConnectionResult connectionResult, ServiceApi<?> api, boolean optional);
}
