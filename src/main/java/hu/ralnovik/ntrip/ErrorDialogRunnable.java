/*
 * Builds and shows the NTRIP error dialog on the UI thread for one ConnectionErrorType, using the
 * activity held by ConnectionErrorReceiver. Each error type picks its header text. Only
 * MOUNTPOINT_TIMEOUT with a nearer mountpoint found adds a reconnect button and uses
 * ErrorDialogRetryCallback; every other case uses ErrorDialogDismissCallback with a single stay
 * button. Showing the dialog sets the receiver's dialogShowing flag, which blocks further dialogs
 * until a button callback clears it.
 */
package hu.ralnovik.ntrip;

import hu.ralnovik.R;

import unnamed.CustomDialog;

public class ErrorDialogRunnable implements Runnable {
    public final ConnectionErrorReceiver receiver;
    public final ConnectionErrorType errorType;

    public ErrorDialogRunnable(ConnectionErrorReceiver receiver, ConnectionErrorType errorType){
        this.receiver = receiver;
        this.errorType = errorType;
    }

    @Override
    public void run() {
        CustomDialog.CheckboxDialog dialog = new CustomDialog.CheckboxDialog(receiver.activity);
        CustomDialog.CheckboxDialog.ButtonCallback callback = new ErrorDialogDismissCallback(this, dialog);
        String positiveButtonText = "";
        String negativeButtonText = "";
        String subHeaderText = "";
        // Types without a case, including GOOD, leave the header text empty while still showing
        // the common message and a stay button.
        switch (this.errorType) {
            case NO_INTERNET:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_no_internet);
                break;
            case UNKNOWN:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_unknown);
                break;
            case SERVER_NOT_RESPONDED:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_server_not_responded);
                break;
            case SOCKET_CLOSED_BY_SERVER:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_socket_closed_by_server);
                break;
            case WRONGROVERNAME:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_wrong_rover_name);
                break;
            case WRONGPASSWORD:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_wrong_password);
                break;
            case ROVERALREADYCONNECTED:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_rover_already_connected);
                break;
            case ROVER_EXPIRED:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_rover_expired);
                break;
            case UNAUTHORIZED:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_unauthorized);
                break;
            case NOT_FOUND:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_not_found);
                break;
            case NO_SUCH_MOUNTPOINT:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_no_such_mountpoint);
                break;
            case NO_ACCESS_TO_MOUNTPOINT:
                subHeaderText = receiver.activity.getResources().getString(R.string.ntrip_err_no_access_to_mountpoint);
                break;
            case MOUNTPOINT_TIMEOUT:
                // getClosestMountpoint loads the caster's source table over the network before it
                // returns, and the result is kept on the receiver, where ErrorDialogRetryCallback
                // reads it for the restart. An empty name means no alternative was found, so only
                // the not-available text is shown with the dismiss callback.
                receiver.closestMountpoint = NTRIPService.getClosestMountpoint();
                if(receiver.closestMountpoint.isEmpty()){
                    subHeaderText = receiver.activity.getResources().getString(R.string.configured_ntrip_mountpoint_is_not_available);
                } else {
                    subHeaderText = receiver.activity.getResources().getString(R.string.switch_to_nearest_mountpoint) + receiver.closestMountpoint;
                    positiveButtonText = receiver.activity.getResources().getString(R.string.reconnect);
                    negativeButtonText = receiver.activity.getResources().getString(R.string.stay);
                    callback = new ErrorDialogRetryCallback(this, dialog);
                }
                break;
            case AVAILABLE:
                subHeaderText = receiver.activity.getResources().getString(R.string.configured_ntrip_mountpoint_is_not_available);
                break;
            default:
                break;
        }

        // Every dialog gets a negative button, and stay is the default label when no case set one.
        if(negativeButtonText.isEmpty()) {
            negativeButtonText = receiver.activity.getResources().getString(R.string.stay);
        }

        dialog.setMessage(receiver.activity.getResources().getString(R.string.problem_with_ntrip_connection));
        dialog.setHeaderText(subHeaderText);
        dialog.setNegativeButtonText(negativeButtonText);
        // No positive label means no positive button text is set, so only the timeout offer gets a
        // second button.
        if (!positiveButtonText.isEmpty()) {
            dialog.setPositiveButtonText(positiveButtonText);
        }

        // Checking this box makes either callback set BaseApplication.licenceCheckPending, which
        // the receiver uses to ignore later errors.
        dialog.setCheckboxText(receiver.activity.getResources().getString(R.string.ignore_common));
        dialog.setListener(callback);
        dialog.show();

        // Set only after show; from here the receiver drops every broadcast until a button
        // callback clears it.
        receiver.dialogShowing = true;
    }
}
