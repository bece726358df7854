/*
 * Configures a Google Play services client for the client telemetry service. Its overrides supply
 * the start-service action, the service descriptor, a local-service requirement, a minimum APK
 * version and the required features. The extras bundle comes from the TelemetryLoggingOptions
 * passed to the constructor.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

public final class TelemetryClient2 extends ScopedGmsClient {
    public final TelemetryLoggingOptions options;
    public TelemetryClient2(Context context, Looper looper, ClientSettings clientSettings, TelemetryLoggingOptions loggingOptions, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 270, clientSettings, connectionCallbacks, connectionFailedListener);
        this.options = loggingOptions;
    }
    @Override
    public final Bundle getExtraBundle() {
        return this.options.a();
    }
    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";
    }
    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }
    @Override
    public final boolean requiresLocalService() {
        return true;
    }
    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }
    @Override
    public final IInterface createServiceInterface(IBinder iBinder) {
        // A null binder yields a null interface instead of a proxy.
        if (iBinder == null) {
            return null;
        }
        // This descriptor must stay the same as getServiceDescriptor. A local TelemetryServiceStub
        // is returned as it is, and any other binder, including one with no local interface, is
        // wrapped in a new TelemetryServiceStub.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
        return queryLocalInterface instanceof TelemetryServiceStub ? (TelemetryServiceStub) queryLocalInterface : new TelemetryServiceStub(iBinder);
    }
    @Override
    public final Feature[] getRequiredFeatures() {
        return Features.features;
    }
}
