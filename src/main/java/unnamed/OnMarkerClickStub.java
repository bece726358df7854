/*
 * Server side of a Binder marker-click callback: code 1 is decoded and dispatched to
 * onMarkerClick, and any other code returns false as unhandled.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.internal.maps.zzw;

public abstract class OnMarkerClickStub extends InterfaceStub implements OnMarkerClickListener {
    public OnMarkerClickStub() {
        super("com.google.android.gms.maps.internal.IOnMarkerClickListener");
    }

    @Override
    public final boolean handleTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            return false;
        }
        boolean clicked = onMarkerClick(zzw.zzb(parcel.readStrongBinder()));
        // The no-exception header is written before the boolean result, which is the order the
        // caller reads them in.
        parcel2.writeNoException();
        zzc.zzc(parcel2, clicked);
        return true;
    }
}
