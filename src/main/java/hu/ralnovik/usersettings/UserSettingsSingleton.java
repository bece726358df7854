/*
 * Supplies one shared settings object, created on the first getInstance call, that reports the
 * MAIN version, names MainActivity as its main activity class and reads the line color once
 * settings load.
 */
package hu.ralnovik.usersettings;

import hu.ralnovik.activities.MainActivity;

public class UserSettingsSingleton extends AbstractUserSettingsSingleton
{
    public static UserSettingsSingleton instance = null;

    public static UserSettingsSingleton getInstance() {
        if(instance == null) {
            instance = new UserSettingsSingleton();
        }
        return instance;
    }

    @Override
    public void onSettingsLoaded() {
        lineColor = preferences.getInt("LINE_COLOR", 9);
    }

    public VERSION getVersion() {
        return VERSION.MAIN;
    }

    public static final Class mainActivityClass = MainActivity.class;
}
