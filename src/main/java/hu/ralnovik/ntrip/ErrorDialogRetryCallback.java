/*
 * Handles the buttons of the nearest-mountpoint offer: both buttons record the checkbox state and
 * close the dialog, and only the positive button restarts the service.
 */
package hu.ralnovik.ntrip;

import hu.ralnovik.application.BaseApplication;

import unnamed.CustomDialog;

public class ErrorDialogRetryCallback implements CustomDialog.CheckboxDialog.ButtonCallback {
    public final ErrorDialogRunnable runnable;
    public final CustomDialog.CheckboxDialog dialog;

    public ErrorDialogRetryCallback(ErrorDialogRunnable runnable, CustomDialog.CheckboxDialog dialog){
        this.runnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onPositive() {
        BaseApplication.licenceCheckPending = this.dialog.isCheckboxChecked();
        this.dialog.cancel();
        this.runnable.receiver.dialogShowing = false;
        // closestMountpoint was stored by ErrorDialogRunnable before the dialog was shown; restart
        // stops the service and starts it again on that mountpoint five seconds later.
        NTRIPService.restart(this.runnable.receiver.activity.getBaseContext(), this.runnable.receiver.closestMountpoint);
    }

    @Override
    public void onNeutral() {

    }

    @Override
    public void onNegative() {
        BaseApplication.licenceCheckPending = this.dialog.isCheckboxChecked();
        this.dialog.cancel();
        this.runnable.receiver.dialogShowing = false;
    }
}
