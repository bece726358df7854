/*
 * Base Binder that registers itself under the given interface descriptor and routes incoming
 * transactions to handleTransaction for subclasses to handle.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceStub extends Binder implements IInterface  {

    @Override
    public final IBinder asBinder() {
        return this;
    }

    public InterfaceStub(String interfaceDescriptor) {
        attachInterface(this, interfaceDescriptor);
    }

    @Override
    public final boolean onTransact(int what, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above Binder.LAST_CALL_TRANSACTION (16777215) go to Binder's own handling first;
        // user codes must carry the matching interface token or enforceInterface throws.
        if (what > 16777215) {
            if (super.onTransact(what, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return handleTransaction(what, data, reply, flags);
    }

    public boolean handleTransaction(int what, Parcel in, Parcel out, int flags) {
        throw null;
    }
}
