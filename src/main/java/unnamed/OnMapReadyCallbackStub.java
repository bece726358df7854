/*
 * Binder stub for the map-ready callback. It handles only transaction code 1. It reads the map
 * delegate binder from the request, passes the resulting delegate to notifyResult, and writes an
 * empty success reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public abstract class OnMapReadyCallbackStub extends BaseStub implements RemoteCallback {
    public OnMapReadyCallbackStub() {
        super("com.google.android.gms.maps.internal.IOnMapReadyCallback");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        // Returning false for any other code signals the transaction was not handled here.
        if (i != 1) {
            return false;
        }
        IBinder strongBinder = parcel.readStrongBinder();
        GoogleMapDelegate mapDelegate = null;
        // A null binder yields a null delegate. A local object of the right interface is used
        // directly, and any other binder is wrapped in a GoogleMapDelegateProxy.
        if (strongBinder != null) {
            IInterface queryLocalInterface = strongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IGoogleMapDelegate");
            if (queryLocalInterface instanceof GoogleMapDelegate) {
                mapDelegate = (GoogleMapDelegate) queryLocalInterface;
            } else {
                mapDelegate = new GoogleMapDelegateProxy(strongBinder);
            }
        }
        notifyResult(mapDelegate);
        // Runs only after notifyResult returns, so an exception there leaves no reply written.
        parcel2.writeNoException();
        return true;
    }
}
