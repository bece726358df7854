/*
 * Forwards a settings reset to the shared user settings, and reports legacy mode when the
 * navigation mode setting equals 2.
 */
package unnamed;

import android.content.Context;

import hu.ralnovik.usersettings.UserSettingsSingleton;

public class SettingsHelper {
    public SettingsHelper(Context context) {
    }

    public void resetSettings() {
        UserSettingsSingleton.getInstance().resetSettings();
    }

    public boolean isLegacyMode() {
        return UserSettingsSingleton.getInstance().getNavigationModeSetting() == 2;
    }
}
