package unnamed;

import java.util.ArrayList;

/**
 * Receivers get connection, error, count, permission, sign-in and list results through separate
 * callbacks.
 */
public interface SettingsListener {

    void onConnectionChanged(boolean isConnected);
    void onErrorResult(boolean isStatusText, String logText);
    void onCountResult(int success, boolean isExport);
    void onPermissionsChanged(boolean allPermissionsGranted, boolean writePermissionGranted);
    void onSignInResult(boolean eligible, String loggedUserName);
    void onListResult(ArrayList<String> listResult);
}
