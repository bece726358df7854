/*
 * Client side of a Binder interface for a map marker. Each method takes a Parcel from obtainData,
 * writes its arguments in order, and sends it under a fixed transaction code, either without a
 * reply or waiting for one. Getters read the result from the reply Parcel and then recycle it. The
 * descriptor string given to the superclass names the remote interface, and both the codes and the
 * argument order must match what the remote side reads.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.LatLng;

public final class MarkerDelegateProxy extends AbstractBinderProxy implements MarkerDelegate {
    public MarkerDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void remove() throws RemoteException {
        transactWithoutReply(1, obtainData());
    }

    @Override
    public final void setIcon(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel data = obtainData();
        zzc.zzf(data, iObjectWrapper);
        transactWithoutReply(18, data);
    }

    @Override
    public final String getTitle() {
        Parcel reply = transactWithReply(6, obtainData());
        String readString = reply.readString();
        // The value is read before recycle, because a recycled Parcel may be reused and must not
        // be read again.
        reply.recycle();
        return readString;
    }

    @Override
    public final void setTitle(String str) throws RemoteException {
        Parcel data = obtainData();
        data.writeString(str);
        transactWithoutReply(5, data);
    }

    @Override
    public final void hideInfoWindow() throws RemoteException {
        transactWithoutReply(11, obtainData());
    }

    @Override
    public final LatLng getPosition() {
        Parcel reply = transactWithReply(4, obtainData());
        // The LatLng is unmarshalled through LatLng.CREATOR, the Parcelable creator for that type.
        LatLng latLng = zzc.zza(reply, LatLng.CREATOR);
        reply.recycle();
        return latLng;
    }

    @Override
    public final IObjectWrapper getTag() {
        Parcel reply = transactWithReply(30, obtainData());
        // The reply carries a binder, which Stub.asInterface turns back into an IObjectWrapper.
        IObjectWrapper asInterface = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return asInterface;
    }

    @Override
    public final int hashCodeRemote() {
        // hashCodeRemote and equalsRemote query the remote object, so their results reflect the
        // marker behind the binder, not this proxy instance.
        Parcel reply = transactWithReply(17, obtainData());
        int readInt = reply.readInt();
        reply.recycle();
        return readInt;
    }

    @Override
    public final void setAnchor(float f, float f2) throws RemoteException {
        Parcel data = obtainData();
        // The floats are written f then f2, and the remote side reads them in that same order.
        data.writeFloat(f);
        data.writeFloat(f2);
        transactWithoutReply(19, data);
    }

    @Override
    public final void setTag(IObjectWrapper iObjectWrapper) throws RemoteException {
        Parcel data = obtainData();
        zzc.zzf(data, iObjectWrapper);
        transactWithoutReply(29, data);
    }

    @Override
    public final String getSnippet() {
        Parcel reply = transactWithReply(8, obtainData());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override
    public final void setPosition(LatLng latLng) throws RemoteException {
        Parcel data = obtainData();
        zzc.zzd(data, latLng);
        transactWithoutReply(3, data);
    }

    @Override
    public final void showInfoWindow() throws RemoteException {
        transactWithoutReply(12, obtainData());
    }

    @Override
    public final boolean equalsRemote(MarkerDelegate markerDelegate) {
        Parcel data = obtainData();
        zzc.zzf(data, markerDelegate);
        Parcel reply = transactWithReply(16, data);
        boolean zzg = zzc.zzg(reply);
        reply.recycle();
        return zzg;
    }
}
