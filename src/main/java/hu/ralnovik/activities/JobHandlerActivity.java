/*
 * Hosts a dialog-sized tab window with two tabs, one running NewJobActivity and one running
 * ContinueJobActivity, and on first opening waits for an initial position fix. When the global
 * state is APP_STATE_OPENED, onCreate shows a spinner, registers newLocationReceiver for local
 * new-location broadcasts and starts the GPS source through connectGpsSourceIfNeeded. The receiver
 * takes the first broadcast carrying both a Location and a meter-based point, moves the state
 * machine on, stores the fix in shared singletons, then unregisters itself and closes the spinner.
 * onDestroy clears the receiver and the spinner, and finishFromChild passes a result back to the
 * caller depending on whether a current line is set.
 */
package hu.ralnovik.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.ParcelablePoint;
import unnamed.AutosteeringSyncHelper;

public class JobHandlerActivity extends TabActivity {

    /**
     * Created only in the APP_STATE_OPENED branch of onCreate, just before the receiver is
     * registered, so a non-null value tells onDestroy that there is a registration and a dialog to
     * clean up.
     */
    public ProgressDialog progress;
    /**
     * Receives local broadcasts and acts only on the first one that carries a complete initial
     * location, because it unregisters itself once it has handled that one.
     */
    public final BroadcastReceiver newLocationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.i("JobHandlerActivity","onReceive event. ");
            // The registration filter is built from the same enum entry, so this check matches
            // broadcasts sent with that action name.
            if (intent.getAction().equals(IntentFilters.NEW_LOCATION_EVENT_INTENT.name())) {
                FileLog.i("JobHandlerActivity","NEW_LOCATION_INTENT action. ");
                Location initLocation = intent.getParcelableExtra("COORDINATE");
                ParcelablePoint initLocationInMeter = (ParcelablePoint) intent.getParcelableExtra("COORDINATE_IN_METER");

                // Both extras must be present. If either is missing, the broadcast is only logged,
                // the receiver stays registered and the spinner stays up until a complete fix
                // arrives.
                if (initLocation != null && initLocationInMeter != null) {
                    FileLog.i("JobHandlerActivity","Init location received: " + initLocation.toString());
                    // The state change, the stored location and the meter-system update all come
                    // from this same fix, so other code that reads the state sees a location that
                    // is already in place.
                    GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_INIT_COORDINATE_RECEIVED);
                    NavigationVariablesSingleton.getInstance().setLocation(initLocation);

                    MeterCoordinateSystemCalculator.getInstance().updateFromLocation(initLocation);

                    // Unregistering here makes later location broadcasts skip this initialisation,
                    // so only the first complete fix is taken as the starting coordinate.
                    LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(newLocationReceiver);
                    // Any exception from dismissing the spinner is printed and swallowed, so the
                    // state and location updates above still stand.
                    try {
                        progress.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    FileLog.i("JobHandlerActivity", "initLocation is: " + initLocation);
                }

            }
        }
    };
    
    /**
     * Returns true only when the context reports PERMISSION_GRANTED for the given permission name.
     * Any other result, such as denied, gives false.
     */
    public final boolean hasPermission(String permission) {
        if (ContextCompat.checkSelfPermission(getBaseContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public final boolean hasFineLocationPermission() {
        return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Centres the window and sets its width to 80% of the default display width, so the tab host
     * looks like a dialog. The height stays as the window attributes already have it.
     */
    public final void sizeDialogWindow() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        // The product is truncated toward zero. For example, a 1920 px wide display gives (int)
        // 1536.0 = 1536 px, and a 1366 px display gives 1092.8, which becomes 1092.
        lp.width = (int) (width*0.8);
        getWindow().setAttributes(lp);
    }

    /**
     * Starts the shared LocationProviderService if it is not already running, then connects an
     * AutosteeringSyncHelper when the configured GPS source is one of the listed codes.
     */
    public final void connectGpsSourceIfNeeded() {
        // The running check keeps a second start from being issued when the activity is created
        // again while the service is still active.
        if (!LocationProviderService.getInstance(getBaseContext()).isRunning()) {
            LocationProviderService.getInstance(getBaseContext()).start();
        }

        // The setting is read again for each comparison against ten source codes. Any other code
        // still gets the service start above but no helper connection.
        if ((UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_BLUETOOTH_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_SM1_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_DM1_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_USB_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_NOVATELAGSTAR_BLUETOOTH_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_MANAGER_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource()
                == GpsSources.LOCATION_BLE_GPS_SOURCE.getCode())) {
            new AutosteeringSyncHelper().connect(this);
        }
    }


    /**
     * Called when a hosted tab activity finishes. It hands a result to whoever started this
     * activity before the parent is finished.
     */
    @Override
    public void finishFromChild(Activity child) {
        // 0 is RESULT_CANCELED. The result becomes RESULT_OK only when a current line has been
        // chosen in the navigation singleton, so the caller can tell a selected job from a
        // dismissed dialog.
        int value = 0;
        if (NavigationVariablesSingleton.getInstance().getCurrentLine() != null) {
            value = RESULT_OK;
        }
        Intent intent = new Intent();
        setResult(value, intent);
        super.finishFromChild(child);
    }

    @Override
    protected void onDestroy() {
        // progress is non-null only when onCreate registered the receiver, so the unregister call
        // runs just in that case. The dismiss call is guarded because the receiver may already
        // have closed the spinner.
        if (progress != null) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(newLocationReceiver);
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_container);

        // This has to run after setContentView, once the window exists, so the tab host keeps its
        // dialog width.
        sizeDialogWindow();


        Resources resources = getResources();
        TabHost tabHost = getTabHost();

        TextView tv = new TextView(getBaseContext());
        tv.setText(getResources().getString(R.string.tab_new_job_name));
        // The tab title uses 1.25 times the medium dialog text size, in pixels and truncated. For
        // example, a 30 px dimension gives 37.5, which becomes 37 px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimensionPixelSize(R.dimen.dialog_text_size_medium) * 1.25));
        Drawable tabSelector = resources.getDrawable(R.drawable.tab_selector);
        tv.setBackgroundDrawable(tabSelector);
        tv.setTextColor(0xffffffff);
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // The same padding values are reused for the second tab title, so both indicators keep
        // matching insets.
        int paddingTopBottom = resources.getDimensionPixelSize(R.dimen.dialog_tab_title_padding_top_bottom);
        int paddingLeftRight = resources.getDimensionPixelSize(R.dimen.dialog_tab_title_padding_left_right);
        tv.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);


        // Tab for new jobs
        Intent intentNewTab = new Intent().setClass(this, NewJobActivity.class);

        // Each tab uses its own TextView as the indicator, and the activity the intent names is
        // hosted as the tab content.
        TabSpec talkspec = tabHost.newTabSpec("New job").setIndicator(tv).setContent(intentNewTab);


        TextView tv2 = new TextView(getBaseContext());
        tv2.setText(getResources().getString(R.string.tab_old_job_name));
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (getResources().getDimensionPixelSize(R.dimen.dialog_text_size_medium) * 1.25));
        tv2.setTextColor(0xffffffff);
        tv2.setBackgroundDrawable(resources.getDrawable(R.drawable.tab_selector));
        tv2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        tv2.setGravity(Gravity.CENTER_VERTICAL);
        tv2.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

        // Tab for former jobs
        Intent intentOldTab = new Intent().setClass(this, ContinueJobActivity.class);
        TabSpec songspec = tabHost.newTabSpec("Former job").setIndicator(tv2).setContent(intentOldTab);


        // Adding all TabSpec to TabHost
        tabHost.addTab(talkspec);
        // Tabs are indexed in the order they are added: "New job" is 0 and "Former job" is 1.
        tabHost.addTab(songspec);
        tabHost.setCurrentTab(2);


        FileLog.i("JobHandlerActivity","GlobalStateMachine state: " + GlobalStateMachine.getInstance().getState());

        // Only a freshly opened app waits for a coordinate. Every other state skips the spinner
        // and the receiver, so progress stays null.
        switch (GlobalStateMachine.getInstance().getState()) {
            case APP_STATE_OPENED: {
                progress = new ProgressDialog(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setMessage(getResources().getString(R.string.loading_coordinate_message));
                // The spinner has no cancel handling set here. It stays until the receiver gets a
                // complete fix or the activity is destroyed.
                progress.show();
                
                // The receiver is registered after the dialog exists, so when it later calls
                // progress.dismiss() the field is already set.
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(newLocationReceiver,
                                                                      IntentFilters.NEW_LOCATION_EVENT_INTENT.getFilter());

                // The runtime permission check applies only to the platform location-manager
                // source. The other sources go straight to connectGpsSourceIfNeeded.
                if (UserSettingsSingleton.getInstance().getGpsSource()
                        == GpsSources.LOCATION_MANAGER_GPS_SOURCE.getCode()) {
                    if (!hasFineLocationPermission()) {
                        final String[] STORAGE_PERMISSIONS = {
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        };
                        final int REQUEST_EXTERNAL_STORAGE = 10;

                        // Asks for fine and coarse location and then closes this activity at once.
                        // The break skips starting the GPS source, and onDestroy later removes the
                        // receiver and the spinner.
                        ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_EXTERNAL_STORAGE);
                        finish();
                        break;
                    }
                }
                connectGpsSourceIfNeeded();
    
                break;
            }
            default:
                break;


        }

    }

}
