/*
 * Receives one remote service initialization result and forwards it to the BaseGmsClient with the
 * service id given at construction. The client reference is dropped after the first result, so
 * each instance delivers one result only; a second call fails the null check with
 * NullPointerException. The connection-info variant first passes that info to the client, then
 * follows the same path with the info's bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.Preconditions;

public final class RemoteServiceCallback extends GmsCallbacksStub {
    public BaseGmsClient gmsClient;
    public final int serviceId;

    public RemoteServiceCallback(BaseGmsClient gmsClient, int serviceId) {
        this.gmsClient = gmsClient;
        this.serviceId = serviceId;
    }

    @Override
    public final void onPostInitComplete(int statusCode, IBinder service, Bundle extraData) {
        Preconditions.checkNotNull(this.gmsClient, "onPostInitComplete can be called only once per call to getRemoteService");
        this.gmsClient.P(statusCode, service, extraData, this.serviceId);
        this.gmsClient = null;
    }

    @Override
    public final void onPostInitCompleteWithConnectionInfo(int statusCode, IBinder iBinder, ConnectionInfo connectionInfo) {
        BaseGmsClient gmsClient = this.gmsClient;
        Preconditions.checkNotNull(gmsClient, "onPostInitCompleteWithConnectionInfo can be called only once per call togetRemoteService");
        Preconditions.checkNotNull(connectionInfo);
        BaseGmsClient.zzj(gmsClient, connectionInfo);
        onPostInitComplete(statusCode, iBinder, connectionInfo.bundle);
    }

    @Override
    public final void onPostInitError(int i, Bundle bundle) {
        new Exception();
    }
}
