/*
 * When run, builds a ConnectionResult with code 4 and passes it to the object that zact.zac
 * returns for the owner.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.zact;

public final class ConnectionFailureRunnable implements Runnable {

    public final zact owner;

    public ConnectionFailureRunnable(zact owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        zact.zac(owner).c(new ConnectionResult(4));
    }
}
