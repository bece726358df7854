/*
 * A binder interface with one call taking request parameters and a service request.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteCallService extends IInterface {
    void callRemote(final RequestParams args, final ServiceRequest request);
}
