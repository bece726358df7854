/*
 * Client for ClientTelemetry.API with default settings. logTelemetry builds a TaskApiCall from
 * TELEMETRY_FEATURES, false and a ServiceRequestExecutor wrapping the data. It then submits the
 * call through doWrite and returns the resulting task.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class TelemetryClient extends GoogleApiBase<TelemetryLoggingOptions> implements TelemetryLoggingApi {
    public static final int FLAGS_NONE = 0;

    public static final Api.ClientKey<TelemetryClient2> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api.ClientBuilder<TelemetryClient2, TelemetryLoggingOptions> CLIENT_BUILDER = new LoggingClientBuilder();

    /**
     * The key, builder and Api are static, so every instance shares one Api description.
     */
    public static final Api<TelemetryLoggingOptions> API =
            new Api<>("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);

    public TelemetryClient(
            Context context, TelemetryLoggingOptions options) {
        super(context, API, options, GoogleApiBase.ApiSettings.DEFAULT_SETTINGS);
    }

    @Override
    public final TaskResult<Void> logTelemetry(ItemList
                                                   telemetryData) {
        TaskApiCall.Builder builder = TaskApiCall.builder();
        builder.d(Features.TELEMETRY_FEATURES);
        builder.c(false);
        builder.b(new ServiceRequestExecutor(telemetryData));
        return doWrite(builder.a());
    }
}
