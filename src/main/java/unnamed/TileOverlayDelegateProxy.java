/*
 * Binder proxy for the maps tile overlay delegate interface. It declares no methods of its own and
 * only fixes the interface descriptor.
 */
package unnamed;

import android.os.IBinder;

public final class TileOverlayDelegateProxy extends AbstractBinderProxy implements TileOverlayDelegate {
        public TileOverlayDelegateProxy(IBinder iBinder) {
            super(iBinder, "com.google.android.gms.maps.model.internal.ITileOverlayDelegate");
        }
    }
