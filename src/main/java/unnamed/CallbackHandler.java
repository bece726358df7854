/*
 * Handles Looper messages for a zabi client. Message 1 carries a LockedTask, which runs through
 * executeIfOwner with that client, and message 2 carries a RuntimeException that is rethrown.
 */
package unnamed;

import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.api.internal.zabi;

public final class CallbackHandler extends Proto {
    public final zabi client;

    public CallbackHandler(zabi client, Looper looper) {
        super(looper);
        this.client = client;
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what == 1) {
            LockedTask task = (LockedTask) message.obj;
            task.executeIfOwner(client);
            return;
        } else if (what == 2) {
            // Throwing from handleMessage raises the exception on the Looper's thread, not on the
            // thread that posted it.
            throw (RuntimeException) message.obj;
        }

        StringBuilder builder = new StringBuilder(31);
        builder.append("Unknown message id: ").append(what).toString();
    }
}
