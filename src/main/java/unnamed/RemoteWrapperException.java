/*
 * Unchecked exception that keeps the given RemoteException as its cause.
 */
package unnamed;

import android.os.RemoteException;

public final class RemoteWrapperException extends RuntimeException {
    public RemoteWrapperException(RemoteException remoteException) {
        super(remoteException);
    }
}
