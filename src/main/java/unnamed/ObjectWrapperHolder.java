/*
 * Holds a MarkerDelegate and forwards setTag, equals and hashCode to it. Each remote call turns a
 * RemoteException into the unchecked RemoteWrapperException. Equality and hashing are therefore
 * decided by the delegate, not by this holder.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class ObjectWrapperHolder {
    public final MarkerDelegate delegate;

    public ObjectWrapperHolder(MarkerDelegate markerOptions) {
        // A null delegate is rejected here, so later calls never run on a missing delegate.
        this.delegate = Preconditions.checkNotNull(markerOptions);
    }

    public void setTag(Object obj) {
        try {
            // The tag is passed as an ObjectWrapper rather than the raw object.
            this.delegate.setTag(ObjectWrapper.wrap(obj));
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ObjectWrapperHolder)) {
            return false;
        }
        try {
            if (false) {
                throw new RemoteException();
            }
            // Two holders are equal when the first delegate's equalsRemote reports the second
            // delegate as equal.
            return this.delegate.equalsRemote(((ObjectWrapperHolder) obj).delegate);
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }

    @Override
    public final int hashCode() {
        try {
            if (false) {
                throw new RemoteException();
            }
            return this.delegate.hashCodeRemote();
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }
}
