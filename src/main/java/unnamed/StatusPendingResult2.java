/*
 * Status-based pending result that reports a failure as the Status itself. It can be built from a
 * Looper (deprecated constructor) or from a GoogleApiClient.
 */
package unnamed;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public class StatusPendingResult2 extends BasePendingResult {
    @Deprecated
    public StatusPendingResult2(Looper looper) {
        super(looper);
    }

    public StatusPendingResult2(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    /**
     * Status is itself a Result, so the failure Status is returned unchanged.
     */
    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }
}
