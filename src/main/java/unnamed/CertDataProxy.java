/*
 * Client-side binder proxy for the interface descriptor passed to its superclass. Each getter
 * sends one request with its own transaction code, 1 or 2, reads a single value from the reply and
 * recycles the reply Parcel before returning.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public final class CertDataProxy extends BinderProxy implements ObjectWrapperHolder2 {

    public CertDataProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final IObjectWrapper getWrapper() throws RemoteException {
        Parcel reply = transactRequest(1, createRequest());
        // The reply is recycled only after its strong binder is read, since a recycled Parcel must
        // not be read.
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }

    @Override
    public final int getRequestCode() throws RemoteException {
        Parcel reply = transactRequest(2, createRequest());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

}
