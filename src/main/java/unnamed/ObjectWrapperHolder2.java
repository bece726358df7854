/*
 * Binder interface that exposes an IObjectWrapper and an int request code; both calls may throw
 * RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ObjectWrapperHolder2 extends IInterface {
    IObjectWrapper getWrapper() throws RemoteException;

    int getRequestCode() throws RemoteException;
}
