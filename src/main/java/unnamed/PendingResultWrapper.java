/*
 * Adapts a ResultBase to a BasePendingResult by forwarding each listener, cancel, callback and
 * await call to pendingResult. Arguments pass through unchanged, and await returns the delegate's
 * result.
 */
package unnamed;

import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.concurrent.TimeUnit;

public final class PendingResultWrapper<R extends Result> extends ResultBase<R> {

    /*
    A wrapper for the BasePendingResult class of Google Play Services
     */

    public final BasePendingResult<R> pendingResult;

    public PendingResultWrapper(ApiCallArg<R> pendingResult) {
        // The cast throws ClassCastException unless the argument is a BasePendingResult.
        this.pendingResult = (BasePendingResult<R>) pendingResult;
    }

    @Override
    public final void addStatusListener(ApiCallArg.StatusListener statusListener) {
        pendingResult.b(statusListener);
    }

    @Override
    public final void cancel() {
        pendingResult.d();
    }

    @Override
    public final void setResultCallback(ResultCallback3<? super R> resultCallback) {
        pendingResult.e(resultCallback);
    }

    @Override
    public final R await(long time, TimeUnit unit) {
        return pendingResult.c(time, unit);
    }
}
