/*
 * Implements StatusExceptionFactory by delegating to ApiExceptionUtil.fromStatus to turn a Status
 * into an Exception.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;

public class StatusExceptionMapper implements StatusExceptionFactory {
    @Override
    public final Exception toException(Status status) {
        return ApiExceptionUtil.fromStatus(status);
    }
}
