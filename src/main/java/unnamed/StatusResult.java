/*
 * Holds the Status given to the constructor and returns it from getStatus.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusResult implements Result {
    public final Status status;

    public StatusResult(Status status, ApiCallArg<?>[] apiCalls) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
