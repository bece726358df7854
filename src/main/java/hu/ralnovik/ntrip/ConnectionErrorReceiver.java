/*
 * Turns NTRIP connection-error broadcasts into at most one dialog at a time. It posts an
 * ErrorDialogRunnable to the activity's UI thread and remembers the last error type so repeated
 * errors stay quiet.
 */
package hu.ralnovik.ntrip;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

public class ConnectionErrorReceiver extends BroadcastReceiver {
    public final Activity activity;
    public boolean dialogShowing = false;
    public String closestMountpoint = "";
    public ConnectionErrorType lastErrorType = ConnectionErrorType.GOOD;

    public ConnectionErrorReceiver(Activity context){
        this.activity = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = "fixQuality: " + NTRIPService.fixQuality;
        if (dialogShowing || BaseApplication.licenceCheckPending) {
            return;
        }

        if (intent.getAction().equals(IntentFilters.NTRIP_SERVICE_INTENT.name())) {
            ConnectionErrorType type = (ConnectionErrorType) intent.getSerializableExtra("TYPE");
            // GOOD and AVAILABLE only update lastErrorType, so they never show a dialog, but they
            // let the next error show again; for example TIMEOUT, TIMEOUT, GOOD, TIMEOUT shows two
            // dialogs. Errors are also skipped when popups are off or fixQuality is 4.
            if (type == ConnectionErrorType.GOOD || type == ConnectionErrorType.AVAILABLE)
                lastErrorType = type;

            if (!UserSettingsSingleton.getInstance().isRtkErrorPopupEnabled() || lastErrorType == type || type == ConnectionErrorType.GOOD || NTRIPService.fixQuality == 4)
                return;

            activity.runOnUiThread(new ErrorDialogRunnable(this, type));

            lastErrorType = type;
        }
    }

}
