/*
 * On run, calls zap.zag with the holder's owner, then dismisses the dialog only if it is still
 * showing, so a closed dialog is left alone.
 */
package unnamed;

import android.app.Dialog;

import com.google.android.gms.common.api.internal.zap;

public final class DialogDismissTask extends PlayServicesUpdatedCallback {

  public final ResolutionRunnable holder;
  public final Dialog dialog;

  public DialogDismissTask( ResolutionRunnable resolutionRunnable, Dialog dialog ) {
    super();
    this.holder = resolutionRunnable;
    this.dialog = dialog;
  }

  @Override
  public final void run() {
    zap.zag(holder.owner);

    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
