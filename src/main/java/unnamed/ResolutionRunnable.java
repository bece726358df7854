/*
 * Reacts to a failed connection held in resultHandler once manager.b is true. A resolvable result
 * starts GoogleApiActivity for a result with request code 1. Otherwise the error code goes through
 * manager.f: f.w is called when f.c gives a result, and code 18 shows a dialog with a
 * DialogDismissTask. Any other code goes to zap.zaf.
 */
package unnamed;

import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.zap;
import com.google.android.gms.common.internal.Preconditions;

public final class ResolutionRunnable implements Runnable {
    public final zap manager;
    public final ConnectionFailureInfo resultHandler;

    public ResolutionRunnable(zap manager, ConnectionFailureInfo resultHandler) {
        this.manager = manager;
        this.resultHandler = resultHandler;
    }

    @Override
    public final void run() {
        // Does nothing while manager.b is false.
        if (!this.manager.b) return;
        ConnectionResult connectionResult = resultHandler.getConnectionResult();
        if (connectionResult.hasResolution())
            this.manager.a.startActivityForResult(GoogleApiActivity.zaa(this.manager.b(), Preconditions.checkNotNull(connectionResult.getResolution()), resultHandler.getClientId(), false), 1);
        else {
            // Passes request code 2 along with the error code.
            if (this.manager.f.c(this.manager.b(), connectionResult.getErrorCode(), null) != null) {
                this.manager.f.w(this.manager.b(), this.manager.a, connectionResult.getErrorCode(), 2, this.manager);
            } else {
                // Only error code 18 takes the dialog path; every other code goes to zap.zaf with
                // the client id.
                if (connectionResult.getErrorCode() == 18) {
                    Dialog dialog = this.manager.f.r(this.manager.b(), this.manager);
                    this.manager.f.s(this.manager.b().getApplicationContext(), new DialogDismissTask(this, dialog));
                } else {
                    zap.zaf(this.manager, connectionResult, resultHandler.getClientId());
                }
            }
        }
    }
}
