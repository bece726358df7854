/*
 * Wraps a ProjectionDelegate so that callers need no checked exception handling: a RemoteException
 * from the delegate is rethrown as RemoteWrapperException.
 */
package unnamed;

import android.os.RemoteException;

public final class ProjectionHolder {
    public final ProjectionDelegate
            delegate;
    public ProjectionHolder(
            ProjectionDelegate delegate) {
        this.delegate = delegate;
    }
    public VisibleRegion getVisibleRegion() {
        try {
            return this.delegate.getVisibleRegion();
        } catch (RemoteException e) {
            throw new RemoteWrapperException(e);
        }
    }
}
