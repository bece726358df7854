/*
 * Pending-result base whose toResult returns the given Status itself as the Result, so no separate
 * result object is built.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public abstract class StatusPendingResult extends PendingResultBase {
    public StatusPendingResult(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public final Result toResult(Status status) {
        return status;
    }
}
