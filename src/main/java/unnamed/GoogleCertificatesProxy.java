/*
 * A binder proxy for the certificates interface named at construction: each method writes its
 * arguments into a data parcel, runs a transaction with a fixed code, reads a boolean or a
 * CertificateResponse from the reply and recycles the reply.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.common.zzc;

public final class GoogleCertificatesProxy extends BinderProxy implements ILifecycleProxy {
   public GoogleCertificatesProxy(final IBinder base) {
      super(base, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
   }

   @Override
   public final boolean registerDelegate(final Certificate2 delegate, final IObjectWrapper wrapper) throws RemoteException {
      final Parcel data = obtainData();
      zzc.zzc(data, delegate);
      zzc.zze(data, wrapper);
      // Code 5 selects this method on the remote side, so the codes 5, 6 and 7 must match the
      // remote interface.
      final Parcel reply = transactAndRead(5, data);
      final boolean zzf = zzc.zzf(reply);
      // Recycling comes only after the value has been read out, because a recycled parcel goes
      // back to a shared pool.
      reply.recycle();
      return zzf;
   }

   @Override
   public final boolean isReady() throws RemoteException {
      final Parcel reply = transactAndRead(7, obtainData());
      final boolean zzf = zzc.zzf(reply);
      reply.recycle();
      return zzf;
   }

   @Override
   public final CertificateResponse createView(final CertificateRequest request) throws RemoteException {
      final Parcel data = obtainData();
      zzc.zzc(data, request);
      // Code 6, unlike the two boolean methods, reads a parcelable built through
      // CertificateResponse.CREATOR.
      final Parcel reply = transactAndRead(6, data);
      final CertificateResponse response = zzc.zza(reply, CertificateResponse.CREATOR);
      reply.recycle();
      return response;
   }
}
