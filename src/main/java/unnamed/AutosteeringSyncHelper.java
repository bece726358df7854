package unnamed;

import android.content.Context;
import android.content.Intent;

import hu.ralnovik.activities.SatelliteInfoActivity;
import hu.ralnovik.bluetooth.BLEConnectionSingleton;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.coordinategenerator.LocationBluetoothDriver;
import hu.ralnovik.coordinategenerator.LocationManagerDriver;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.versionsupport.DemoDataSaver;

public class AutosteeringSyncHelper {

    public void prepare(Context context) {
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * True when the position comes from an MG receiver (node or pico): the main menu then shows its
     * extras and opens the link to it.
     */
    public boolean isAvailable() {
        int source = UserSettingsSingleton.getInstance().getGpsSource();
        return source == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode() || source == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode();
    }

    /**
     * False: the permission list is the one for the selected API level.
     */
    public boolean requestsStoragePermissionsOnly() {
        return false;
    }

    public boolean isUpdateRequired() {
        return false;
    }

    public boolean isEnabled() {
        return UserSettingsSingleton.getInstance().isAutosteeringControlState();
    }

    public boolean isRegistered() {
        return UserSettingsSingleton.getInstance().isEmailRegistration();
    }

    /**
     * True while the Bluetooth link is sending its receiver configuration.
     */
    public boolean isBusy() {
        return BluetoothConnectionSignleton.instance != null && BluetoothConnectionSignleton.instance.configuring;
    }

    /**
     * Opens the link to the device stored in the settings: the BLE link for the BLE source, the
     * Bluetooth link for the others.
     */
    public void connect(Context context) {
        if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLE_GPS_SOURCE.getCode()) {
            BLEConnectionSingleton.getInstance(context).connect(UserSettingsSingleton.getInstance().getBluetoothDeviceAddress());
        } else {
            BluetoothConnectionSignleton.getInstance(context).connect(UserSettingsSingleton.getInstance().getBluetoothDeviceAddress());
        }
    }

    public void start(Context context) {
        connect(context);
    }

    public void requestConnection(Context context) {
        connect(context);
    }

    public void stop(Context context) {
        if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLE_GPS_SOURCE.getCode()) {
            BLEConnectionSingleton.getInstance(context).disconnect();
        } else {
            BluetoothConnectionSignleton.getInstance(context).disconnect();
        }
    }

    /**
     * Opens the link when it is not connected (state 3 means connected).
     */
    public void sync(Context context) {
        if (BluetoothConnectionSignleton.getInstance(context).getBluetoothState() != 3) {
            connect(context);
        }
    }

    public void syncSettings(Context context) {
        sync(context);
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
        if (!UserSettingsSingleton.getInstance().isDemoDataSavedToDb()) {
            DemoDataSaver saver = new DemoDataSaver(context);
            saver.saveDemoData();
            UserSettingsSingleton.getInstance().setDemoDataSavedToDb(true);
        }
    }

    /**
     * Positions of the receivers on the Bluetooth and BLE links, as their NMEA parser broadcasts
     * them.
     */
    public LocationProvider createBluetoothDriver(Context context) {
        return new LocationBluetoothDriver(context);
    }

    /**
     * Positions of the tablet's own GPS receiver.
     */
    public LocationProvider createLocationManagerDriver(Context context) {
        return new LocationManagerDriver(context);
    }

    /**
     * Returns null; callers must cope with having no sensor.
     */
    public LocationProvider createUsbDriver(Context context) {
        return null;
    }
}
