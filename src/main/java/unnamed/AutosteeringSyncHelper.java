package unnamed;

import android.content.Context;
import android.content.Intent;

import hu.ralnovik.activities.SatelliteInfoActivity;
import hu.ralnovik.coordinategenerator.LocationSensorDriver;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.versionsupport.DemoDataSaver;

public class AutosteeringSyncHelper {

    public void prepare(Context context) {
    }

    public boolean isSupported() {
        return true;
    }

    public void openSatelliteInfo(Context context) {

        Intent intent = new Intent(context, SatelliteInfoActivity.class);
        // SINGLE_TOP reuses the activity when it is already on top instead of stacking a copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void loadDemoDataOnce(Context context) {

        // Runs once per settings store; the flag is set only after saving returns, so a throw
        // leaves it unset and a later call retries.
        if (!UserSettingsSingleton.getInstance().isDemoDataSaved()) {
            DemoDataSaver saver = new DemoDataSaver(context);
            saver.saveDemoData();
            UserSettingsSingleton.getInstance().setDemoDataSaved(true);
        }
    }

    public LocationProvider createLocationSensor(Context context) {
        return new LocationSensorDriver(context);
    }

    /**
     * Same driver as createLocationSensor.
     */
    public LocationProvider createDefaultLocationSensor(Context context) {
        return new LocationSensorDriver(context);
    }

    /**
     * Returns null; callers must cope with having no sensor.
     */
    public LocationProvider createNoLocationSensor(Context context) {
        return null;
    }
}
