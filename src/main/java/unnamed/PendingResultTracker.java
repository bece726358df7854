/*
 * Keeps a shared Status that pairs code 8 with a lost-connection message, next to a set field for
 * pending results.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Set;

public final class PendingResultTracker {
    public static final Status connectionLostStatus = new Status(8, "The connection to Google Play services was lost");
    public Set<BasePendingResult<?>> pendingResults;

    public final void trackResult(BasePendingResult<? extends Result> result) {
        throw null;
    }

    public final void cancelAll() {
        throw null;
    }
}
