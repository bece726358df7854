/*
 * Wraps a progress dialog so that a cancel, such as a back press, reaches a listener. The cancel
 * hook is set up in the constructor and reads the listener only when a cancel happens, so
 * setListener may be called later.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Progress dialog that tells its listener when the user cancels it.
 */
public class CustomProgressDialog extends ProgressDialog {

    public Listener listener;

    public CustomProgressDialog(Context context) {
        super(context);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With no listener set, the cancel only closes the dialog.
                if (listener != null) {
                    listener.onDialogAction();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onDialogAction();
    }
}
