package unnamed;

import com.google.android.gms.common.ConnectionResult;

/**
 * Receives the result of a failed connection attempt.
 */
public interface ConnectionFailedListener {
    /**
     * @param result the ConnectionResult describing the failure
     */
    public void onConnectionFailed(ConnectionResult result);
}
