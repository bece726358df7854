/*
 * ClientApi.ClientBuilder subclass whose buildClient passes every argument to a new
 * TelemetryClient2. The untyped options are cast to TelemetryLoggingOptions, so a non-null options
 * object of any other type throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class LoggingClientBuilder
		extends ClientApi.ClientBuilder
{
	@Override
	public final ClientApi.Client buildClient(final Context context,
			final Looper looper,
			final ClientSettings settings,
			final Object options,
			final ClientConnectionCallbacks callbacks, final ConnectionFailedListener failedListener)
	{
		return new TelemetryClient2(context, looper, settings,
				(TelemetryLoggingOptions) options, callbacks, failedListener);
	}
}
