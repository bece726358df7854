/*
 * On process start, fills static fields that other code reads globally: the application context, a
 * BetterWifi instance and the database handler singleton. It also starts the Maps SDK, asking for
 * the latest renderer, and the callback writes to the file log which renderer the SDK actually
 * chose. The licence getter and setter only read and write the static licenceChecked flag.
 */
package hu.ralnovik.application;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.maps.MapsInitializer;

import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.wireless.implementation.BetterWifi;

import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

/**
 * Contains the necessary components for the application:
 * - instance of the BetterWifi class
 * - global DatabaseHandler instance
 */
public class BaseApplication extends MultiDexApplication {

    public static boolean debugBuild;
    // This can be used globally in the application to access resources.
    // Using the method getString, you can read any string resource from res/values.
    public static Context appContext;
    public static BetterWifi betterWifi;
    public static boolean licenceChecked;
    public static boolean licenceCheckPending;
    public static boolean appInitialised;
    /**
     * Logs only the LATEST and LEGACY renderers; any other value returns without logging.
     */
    public final OnMapsSdkInitializedCallback mapsRendererCallback = new OnMapsSdkInitializedCallback() {
        @Override
        public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
            String message;
            switch (renderer) {

                case LATEST:
                    message = "Google maps uses the latest renderer.";
                    break;
                case LEGACY:
                    message = "Google maps uses the legacy renderer.";
                    break;
                default:
                    return;
            }
            FileLog.i("BaseApplication", message);
        }
    };

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context appContext) {
        BaseApplication.appContext = appContext;
    }


    public static BetterWifi getBetterWifiInstance() {
        return betterWifi;
    }

    public static boolean isIsLicenceCheckedAndAllowed() {
        return licenceChecked;
    }

    public static void setIsLicenceCheckedAndAllowed(boolean isLicenceCheckedAndAllowed) {
        licenceChecked = isLicenceCheckedAndAllowed;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the objects created below are given this context.
        appContext = getApplicationContext();
        // Reset to false on each process start.
        appInitialised = false;
        betterWifi = new BetterWifi(appContext);
        // Called only for its effect; the returned instance is not kept here.
        DatabaseHandler.getInstance(appContext);
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, mapsRendererCallback);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
