/*
 * Converter that delivers each Result to the wrapped callback and returns that callback itself as
 * the converted value.
 */
package unnamed;

import com.google.android.gms.common.internal.PendingResultUtil;

public final class PendingResultAdapter implements PendingResultUtil.ResultConverter {
    public final ResultCallback callback;

    public PendingResultAdapter(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public final Object convert(Result result) {
        this.callback.deliver(result);
        return this.callback;
    }
}
