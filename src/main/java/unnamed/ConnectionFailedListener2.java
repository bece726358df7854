package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Adds a failure callback that also receives the API and a flag.
 */
public interface ConnectionFailedListener2 extends GoogleApiClient.b {
    /**
     * Called with the failed result of the given API's client.
     */
    void onConnectionFailed(ConnectionResult result, Api<?> api, boolean afterFailure);
}
