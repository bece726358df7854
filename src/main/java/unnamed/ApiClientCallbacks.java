/*
 * Forwards connection events to static zaaa helpers for one manager, each under the lock returned
 * by zaaa.zaj. The lock is released in finally, so an exception inside a helper still unlocks it.
 * Success and failure both record a result with zal and then call zap, while suspension branches
 * on zav.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zaaa;

/**
 * Connection callbacks that update the zaaa state while holding its lock.
 */
public final class ApiClientCallbacks implements ConnectionListener {
    public final zaaa manager;

    /**
     * The marker argument is accepted but not stored.
     */
    public ApiClientCallbacks(zaaa manager, AccessMarker marker) {
        this.manager = manager;
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        zaaa.zaj(this.manager).lock();
        try {
            zaaa.zal(this.manager, ConnectionResult.f);
            zaaa.zap(this.manager);
        } finally {
            zaaa.zaj(this.manager).unlock();
        }
    }

    @Override
    public final void onConnectionSuspended(int cause, boolean flag) {
        zaaa.zaj(this.manager).lock();
        try {
            // When zav reports true, zam gets false and zan receives the cause and flag; otherwise
            // zam gets true and the cause is passed to the object returned by zah.
            if (zaaa.zav(this.manager)) {
                zaaa.zam(this.manager, false);
                zaaa.zan(this.manager, cause, flag);
            } else {
                zaaa.zam(this.manager, true);
                zaaa.zah(this.manager).o(cause);
            }
        } finally {
            zaaa.zaj(this.manager).unlock();
        }
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        zaaa.zaj(this.manager).lock();
        try {
            zaaa.zal(this.manager, result);
            zaaa.zap(this.manager);
        } finally {
            zaaa.zaj(this.manager).unlock();
        }
    }
}
