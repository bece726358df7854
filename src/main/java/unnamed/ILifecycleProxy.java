/*
 * Binder interface for requesting and checking certificates and for asking whether the remote side
 * is available; each call may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ILifecycleProxy extends IInterface {
    CertificateResponse requestCertificate(CertificateRequest request) throws RemoteException;

    boolean checkCertificate(Certificate2 certificate, IObjectWrapper wrapper) throws RemoteException;

    boolean isAvailable() throws RemoteException;
}
