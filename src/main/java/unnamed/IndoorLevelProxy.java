/*
 * Client-side Binder proxy for the indoor level delegate interface, created with that interface's
 * descriptor string.
 */
package unnamed;

import android.os.IBinder;

public final class IndoorLevelProxy extends BaseProxy implements IndoorLevelDelegate {
    public IndoorLevelProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.model.internal.IIndoorLevelDelegate");
    }
}
