/*
 * Declares an API that logs an ItemList of telemetry, returning a Task with no result.
 */
package unnamed;

import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public interface TelemetryLoggingApi extends ApiHolder<TelemetryLoggingOptions> {
    public Task<Void> logTelemetry(ItemList data);
}
