/*
 * Turns the numeric status code delivered by StatusCallbackStub into a Status and passes it to
 * callback.a.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusResultCallback extends StatusCallbackStub {
    public final nf<Status> callback;

    public StatusResultCallback(nf<Status> callback) {
        this.callback = callback;
    }

    @Override
    public final void onStatusResult(int statusCode) {
        this.callback.a(new Status(statusCode));
    }
}
