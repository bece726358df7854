/*
 * Binder proxy for the maps projection delegate interface. getVisibleRegion sends transaction code
 * 3 with a freshly obtained parcel and reads a VisibleRegion from the reply through its CREATOR.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.maps.zzc;

public final class ProjectionDelegateProxy
            extends AbstractBinderProxy implements ProjectionDelegate {
        public ProjectionDelegateProxy(IBinder iBinder) {
            super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate");
        }
        @Override
        public final VisibleRegion getVisibleRegion() {
            Parcel parcel = this.transactAndReadReply(3, obtainParcel());
            VisibleRegion visibleRegion = zzc.zza(parcel, VisibleRegion.CREATOR);
            // The reply is recycled only after it has been fully read into visibleRegion.
            parcel.recycle();
            return visibleRegion;
        }
    }
