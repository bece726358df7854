/*
 * Client-side binder proxy for the Street View panorama fragment delegate: each method writes its
 * arguments into a parcel from obtainParcel and sends it under a fixed transaction code for the
 * descriptor passed to the superclass. Lifecycle calls use transact with no reply, while
 * onCreateView and onSaveInstanceState use transactWithReply, read the result and recycle the
 * reply. The codes must match the remote side's numbering, so changing one breaks that call.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.StreetViewPanoramaOptions;

public final class StreetViewFragmentProxy extends AbstractBinderProxy implements StreetViewDelegate {
    public StreetViewFragmentProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate");
    }

    @Override
    public final IObjectWrapper onCreateView(IObjectWrapper iObjectWrapper, IObjectWrapper iObjectWrapper2, Bundle bundle) {
        // Arguments go in the order the remote side reads them: the two wrapped objects, then the
        // bundle.
        Parcel data = obtainParcel();
        zzc.zzf(data, iObjectWrapper);
        zzc.zzf(data, iObjectWrapper2);
        zzc.zzd(data, bundle);
        Parcel reply = transactWithReply(4, data);
        // The reply carries a binder that is turned back into an IObjectWrapper; recycling comes
        // only after reading, since a recycled parcel returns to the pool.
        IObjectWrapper result = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final void getStreetViewPanoramaAsync(ListenerDelegate callback) throws RemoteException {
        Parcel data = obtainParcel();
        zzc.zzf(data, callback);
        transact(12, data);
    }

    @Override
    public final void initialize(IObjectWrapper iObjectWrapper, StreetViewPanoramaOptions streetViewPanoramaOptions, Bundle bundle) throws RemoteException {
        Parcel data = obtainParcel();
        zzc.zzf(data, iObjectWrapper);
        zzc.zzd(data, streetViewPanoramaOptions);
        zzc.zzd(data, bundle);
        transact(2, data);
    }

    @Override
    public final void onCreate(Bundle bundle) throws RemoteException {
        Parcel data = obtainParcel();
        zzc.zzd(data, bundle);
        transact(3, data);
    }

    @Override
    public final void onDestroy() throws RemoteException {
        transact(8, obtainParcel());
    }

    @Override
    public final void onDestroyView() throws RemoteException {
        transact(7, obtainParcel());
    }

    @Override
    public final void onLowMemory() throws RemoteException {
        transact(9, obtainParcel());
    }

    @Override
    public final void onPause() throws RemoteException {
        transact(6, obtainParcel());
    }

    @Override
    public final void onResume() throws RemoteException {
        transact(5, obtainParcel());
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        Parcel data = obtainParcel();
        zzc.zzd(data, bundle);
        Parcel reply = transactWithReply(10, data);
        // A nonzero leading int signals that a Bundle follows, which is then read into the
        // caller's bundle; on 0 the bundle keeps its contents.
        if (reply.readInt() != 0) {
            bundle.readFromParcel(reply);
        }
        reply.recycle();
    }

    @Override
    public final void onStart() throws RemoteException {
        transact(13, obtainParcel());
    }

    @Override
    public final void onStop() throws RemoteException {
        transact(14, obtainParcel());
    }
}
