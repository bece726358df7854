/*
 * Decodes incoming binder transactions for the IGmsCallbacks descriptor given to the superclass,
 * and routes them to the abstract callback methods.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.internal.common.zzc;

public abstract class GmsCallbacksStub extends BinderStub implements GmsCallbacks {

    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Arguments are read in the order the sender wrote them: an int, a strong binder for codes
        // 1 and 3, and then a parcelable read through zzc.zza.
        switch (code) {
            case 1:
                onPostInitComplete(data.readInt(), data.readStrongBinder(), zzc.zza(data, Bundle.CREATOR));
                break;
            case 2:
                onAccountValidationComplete(data.readInt(), zzc.zza(data, Bundle.CREATOR));
                break;
            case 3:
                onPostInitCompleteWithConnectionInfo(data.readInt(), data.readStrongBinder(), zzc.zza(data, ConnectionInfo.CREATOR));
                break;
            default:
                // An unknown code writes no reply and reports the call as unhandled.
                return false;
        }
        reply.writeNoException();
        return true;
    }

}
