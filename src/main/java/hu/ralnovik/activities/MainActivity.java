/*
 * The app's start screen. On creation it checks runtime permissions and starts file logging, saves
 * the settings once, converts stored job dates once and makes sure the device has an id. It then
 * looks at the global state machine: if navigation was running and a current line exists, it goes
 * straight to navigation; otherwise it wires the menu buttons. The job button opens the job
 * handler with request code 1, and a RESULT_OK reply that leaves a current line opens navigation.
 * Shutting down sets the CLOSING state, starts ShutdownService, and waits for its local broadcast
 * before going to the home screen and ending the process.
 */
package hu.ralnovik.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.compoundcontrols.ButtonWithIcon;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.configurations.ConfigurationHelper;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.general.AutoUpdater;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.log.LogCatWriter;
import hu.ralnovik.shutdown.ShutdownService;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.AbstractUserSettingsSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;
import java.util.Random;

import unnamed.AlertDialogWrapper;
import unnamed.AutosteeringSyncHelper;
import unnamed.ConnectivityChecker;
import unnamed.DateTimeParser;
import unnamed.JobItem;

public class MainActivity extends Activity {
    /*
     * Tags
     */
    private static final String TAG = "MainActivity";

    /*
     * Views
     */
    public ButtonWithIcon jobButton;
    /**
     * These button fields are assigned in onCreate only when the menu branch runs. When onCreate
     * forwards to navigation they stay null.
     */
    public ButtonWithIcon optionsButton;
    public ButtonWithIcon dataManagementButton;
    public ButtonWithIcon supportButton;

    /**
     * AutoUpdater for {@link MainActivity}
     */
    public AutoUpdater autoUpdater;

    /**
     * Guards the job button against a nested click. It is set and cleared inside the same onClick,
     * so it only blocks re-entry while that handler is still running.
     */
    public boolean clickInProgress = false;
    /**
     * Starts true, so the job button goes ahead before any check has run.
     * checkAndRequestPermissions and onRequestPermissionsResult recompute it, and any denied
     * permission sets it false.
     */
    public boolean permissionsGranted = true;
    
    /*
     * Button click listeners
     */
    public View.OnClickListener jobClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The guard is taken here and released at the end of the handler, whichever branch
            // runs.
            if (clickInProgress == false) {
                clickInProgress = true;

                // On API 31 and above, if a permission is missing and the GPS source is not the
                // gyroscope one, the permissions are requested again instead of opening the job
                // handler. The user has to tap again after granting them.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S && permissionsGranted == false && UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE.getCode()) {
                    checkAndRequestPermissions(MainActivity.this);
                } else {
                    // Only the location manager source reads the secure setting that lists the
                    // allowed location providers.
                    if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MANAGER_GPS_SOURCE.getCode()) {
                        final String PROVIDERS_IDENTIFIER = "location_providers_allowed";

                        String allowedProviders = Settings.Secure.getString(MainActivity.this.getContentResolver(), PROVIDERS_IDENTIFIER);
                        // A null setting is skipped. If the setting exists but holds no providers,
                        // the system location settings open first, and the job handler still
                        // starts right after.
                        if ((allowedProviders != null) && (allowedProviders.equals(""))) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    }

                    Intent intent = new Intent(MainActivity.this, JobHandlerActivity.class);
                    // Request code 1 is the one onActivityResult checks before opening navigation
                    // on RESULT_OK.
                    startActivityForResult(intent, 1);

                    // Marks the app as opened, which is the state that onCreate and onResume treat
                    // as "stay on the menu".
                    GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_OPENED);
                }
                clickInProgress = false;
            }
        }
    };

    public View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, OptionsActivity.class);
            startActivity(intent);
        }
    };

    public View.OnClickListener dataManagementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MainActivity.this, DataManagementOptionsActivity.class);
            startActivity(intent);
        }
    };

    public View.OnClickListener supportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Refreshes connectivity on one checker before a second checker answers isOnline, so
            // the answer reflects the current network.
            new ConnectivityChecker(getBaseContext()).refresh();

            AlertDialogWrapper supportDialog;
            
            if (new ConnectivityChecker(getBaseContext()).isOnline()) {
                // When online, the dialog offers three choices: the positive button opens the FAQ
                // address from resources, the negative one closes the dialog, and the third button
                // starts an email chooser.
                supportDialog = new AlertDialogWrapper(MainActivity.this,
                        MainActivity.this.getResources().getString(R.string.common_dialog_information_title),
                        MainActivity.this.getResources().getString(R.string.support_dialog_text),
                        MainActivity.this.getResources().getString(R.string.support_dialog_faqAnswers_button));

                supportDialog.setThirdButtonText(MainActivity.this.getResources().getString(R.string.support_dialog_emailSupport_button));

                supportDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String url = MainActivity.this.getResources().getString(R.string.mgwwwFaqLocation);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });

                supportDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                supportDialog.setNeutralListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                        // ACTION_SENDTO with a mailto URI built from the address resource limits
                        // the chooser to apps that handle mailto links.
                        emailIntent.setData(Uri.parse("mailto:" + MainActivity.this.getResources().getString(R.string.software_mail_address))); 
                        startActivity(Intent.createChooser(emailIntent, 
                            MainActivity.this.getResources().getString(R.string.software_mail_chooser_title)));
                    }
                });
            } else { // Not has connection
                // When offline, a warning dialog is shown instead. Its positive button runs
                // shutdownApp and closes the whole app, and its negative button only closes the
                // dialog.
                supportDialog = new AlertDialogWrapper(MainActivity.this,
                        MainActivity.this.getResources().getString(R.string.warning_dialog_warning_title),
                        MainActivity.this.getResources().getString(R.string.support_dialog_has_no_connection_text),
                        MainActivity.this.getResources().getString(R.string.common_dialog_positive_button));

                supportDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        shutdownApp();
                    }
                });

                supportDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
            }

            supportDialog.show();
        }
    };

    /**
     * Static function to start logging the application. This function should be
     * called after the required permissions are granted.
     */
    public static void startLogging() {
        // File logging is created before the logcat writer. Then the static flag is set, so
        // checkAndRequestPermissions skips restarting logging below API 30.
        FileLog.create();
        LogCatWriter.create();

        BaseApplication.appInitialised = true;
    }

    /**
     * Check if GPS provider is available or not
     */
    public final void checkGpsProvider() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Rewrites each stored job's date into local date-time form. Each job goes through
     * DateTimeParser.applyLocalDateTime and is then written back with updateJobDate. With no
     * stored jobs the loop does nothing, and the database is only opened and released.
     */
    public final void processStoredJobs() {
        DatabaseHandler.getInstance(getBaseContext()).openDatabase();
        List<JobItem> jobItems = DatabaseHandler.getInstance(getBaseContext()).getJobs(getBaseContext());
        DateTimeParser dateTimeParser = new DateTimeParser();

        for (int i = 0; i < jobItems.size(); i++) {
            JobItem jobItem = jobItems.get(i);
            dateTimeParser.applyLocalDateTime(jobItem, getBaseContext());
            DatabaseHandler.getInstance(getBaseContext()).updateJobDate(jobItem);
        }
        // Pairs with the openDatabase call at the start of this method.
        DatabaseHandler.getInstance(getBaseContext()).releaseDatabase();
    }

    public final void shutdownApp() {
        // CLOSING is set first, so if this activity is created again before the process ends,
        // onCreate finishes at once instead of building the menu.
        GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_CLOSING);
        // For any of the listed Bluetooth, BLE and node GPS sources, the sync helper is stopped
        // before the settings are saved.
        if ((UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_SM1_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_DM1_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLUETOOTH_RALNOVIK_CM1_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_NOVATELAGSTAR_BLUETOOTH_GPS_SOURCE.getCode())
                || (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_BLE_GPS_SOURCE.getCode())) {
            new AutosteeringSyncHelper().stop(this);
            FileLog.d(TAG, "BluetoothAntennaService shutdown request called.");
        }

        // Saves the configuration and closes the file log before the shutdown service starts.
        ConfigurationHelper.saveConfig();
        FileLog.close();

        // The receiver is registered before the service starts, so the service's finished
        // broadcast cannot arrive before anyone is listening.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(
                shutdownReceiver, IntentFilters.SHUTDOWN_SERVICE_FINISHED_INTENT.getFilter());

        Intent shutdownServiceIntent = new Intent(MainActivity.this, ShutdownService.class);
        // The IS_COMPLETE_SHUTDOWN extra is set to true and passed to ShutdownService.
        shutdownServiceIntent.putExtra("IS_COMPLETE_SHUTDOWN", true);
        startService(shutdownServiceIntent);
    }

    /*
     * This broadcast receiver will catch the notifications from
     * ShutdownService ...
     */
    public final BroadcastReceiver shutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLog.i(TAG, "Shut down state is received.");
            // Reacts only when the action equals the enum constant's name. It unregisters itself,
            // brings up the home screen, and then System.exit(0) ends the process.
            if (intent.getAction().equals(IntentFilters.SHUTDOWN_SERVICE_FINISHED_INTENT.name())) {
                LocalBroadcastManager.getInstance(MainActivity.this.getBaseContext()).unregisterReceiver(shutdownReceiver);
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                // FLAG_ACTIVITY_CLEAR_TOP is set on the home intent before it starts.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                System.exit(0);
            }
        }
    };
    
    // Make unique ID for this device all time
    public final void ensureDeviceId() {
        DatabaseHandler.getInstance(this).openDatabase();

        // The stored id is logged on every start, including when none has been assigned yet.
        int devId = DatabaseHandler.getInstance(this).getDevId();
        FileLog.i(TAG, "DevID:" + devId);
        // An id below 1 counts as unassigned. nextInt(9000) gives 0 to 8999, so the new id is 1000
        // to 9999; for example 0 gives 1000 and 8999 gives 9999. Sequence numbers are set up and
        // the offset applied only right after a new id is stored, so an existing id and its
        // sequences are left alone.
        if (devId < 1) {
            devId = new Random().nextInt(9000) + 1000;
            DatabaseHandler.getInstance(this).setDevId(devId);
            DatabaseHandler.getInstance(this).initSequenceNumbers();
            DatabaseHandler.getInstance(this).applyDeviceIdOffset();
        }

        DatabaseHandler.getInstance(this).releaseDatabase();
    }

    /**
     * Start the navigation activity
     */
    public final void openNavigation() {
        FileLog.i(TAG, "Job id:" + NavigationVariablesSingleton.getInstance().getCurrentLine());

        // finishAffinity closes this activity and the ones below it in the task. Leaving
        // navigation therefore does not return to this menu.
        finishAffinity();
        Intent navigationIntent = new Intent(MainActivity.this, NavigationActivity.class);
        startActivity(navigationIntent);
    }

    /**
     * Try to start {@link AutoUpdater} and check if the application wants to
     * auto update
     */
    public final void startAutoUpdate() {
        // Creates a new updater on each call and keeps it in the field, so onDestroy can release
        // it. onCreate calls this only when the sync helper is unavailable.
        autoUpdater = new AutoUpdater(MainActivity.this);
        autoUpdater.checkForUpdates();
    }
    
    /**
     * Check that the required permissions are granted and request
     * them if any of them is missing.
     */
    public void checkAndRequestPermissions(Activity activity) {
        String[] storedPermissions = AbstractUserSettingsSingleton.getPermissionsStorage();
        // The flag is reset to true and cleared by any permission that is not granted, so one
        // missing permission is enough to trigger the request.
        permissionsGranted = true;
        
        /* Check one by one that we have all required permission or not ... */
        for (int i = 0; i < storedPermissions.length; i += 1) {
            if (ContextCompat.checkSelfPermission(activity, 
                    storedPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
            }
        }
        
        
        // The request uses code 1, the one onRequestPermissionsResult handles by starting logging
        // once every result is granted.
        if (permissionsGranted == false) {
            // Request the needed permission set
            ActivityCompat.requestPermissions(activity,
                    AbstractUserSettingsSingleton.getPermissionsStorage(),
                    1);
        } else {
            // If we already have the permissions, start logging when it was
            // not started yet or when running on API level 30 or above.
            if (BaseApplication.appInitialised == false || android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                startLogging();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // These log calls go through FileLog before the base class handles the result.
        FileLog.d(TAG, "onActivityResult called");
        FileLog.d(TAG, "resultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, intent);

        // Code 1 comes from the job button. Navigation opens only if the job handler returned
        // RESULT_OK and left a current line set; otherwise the menu stays.
        if ((requestCode == 1)
                && (resultCode == Activity.RESULT_OK)) {
            if (NavigationVariablesSingleton.getInstance().getCurrentLine() != null) {
                openNavigation();
                GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED);
            }
        }

        // Request code 777 triggers a fresh GPS provider check.
        if (requestCode == 777) {
            checkGpsProvider();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the variable disappeared by somehow...
        if (BaseApplication.getAppContext() == null) {
            // Restores the shared application context from this activity before any singleton
            // below reads it.
            BaseApplication.setAppContext(getApplicationContext());
        }

        // From API level 23 the runtime permissions are checked,
        // below that logging is started right away
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            // permissionsGranted is decided here, before any button exists, so the job button sees
            // the result of this check.
            checkAndRequestPermissions(this);
        } else { // else start logging
            startLogging();
        }

        // On the first run every setting is saved once, then the flag is set so later starts skip
        // this step.
        if (!UserSettingsSingleton.getInstance().isSaveAllSharedPreferences()) {
            UserSettingsSingleton.getInstance().saveAllSettings();
            UserSettingsSingleton.getInstance().setSaveAllSharedPreferences(true);
        }

        // The settings singleton is marked as loaded on every creation, after the one-time save.
        UserSettingsSingleton.getInstance().setSettingsLoaded(true);

        // Delete old log files
        if (UserSettingsSingleton.getInstance().isEnableAutoLogClear()) {
            // Old log files are deleted only when the user enabled automatic log clearing.
            FileLog.deleteOldLogs();
        }
        
        // The screen is locked to landscape, following the user's landscape choice.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        setContentView(R.layout.activity_main);
        
        BaseApplication application = (BaseApplication) getApplication();

        // Make sure that the device has a unique id
        ensureDeviceId();

        // The flag is set from DateTimeParser.parseOk, so if the conversion did not
        // complete it runs again on the next start.
        if (!(UserSettingsSingleton.getInstance().isJobDateFormatConverted() == true)) {
            // Convert the dates of the stored jobs once
            processStoredJobs();
            UserSettingsSingleton.getInstance().setJobDateFormatConverted(DateTimeParser.parseOk);
        }

        // Copies the package name and application name into static fields of the display library
        // class.
        S3GlobalDefinitions.sPackageName = getApplicationContext().getPackageName();
        S3GlobalDefinitions.sApplicationName = getApplicationContext().getApplicationInfo().name;

        UserSettingsSingleton.getInstance().getVersion();
        AbstractUserSettingsSingleton.VERSION altekVersion = AbstractUserSettingsSingleton.VERSION.ALTEK;
        UserSettingsSingleton.getInstance().getVersion();
        AbstractUserSettingsSingleton.VERSION skSprayerVersion = AbstractUserSettingsSingleton.VERSION.SKSPRAYER;

        // After shutdownApp has set CLOSING, a new instance finishes before any view is wired or
        // navigation starts.
        if (GlobalStateMachine.getInstance().getState() == AppStates.APP_STATE_CLOSING) {
            finish();
            return;
        }

        FileLog.i(TAG, "App state:" + GlobalStateMachine.getInstance().getState());

        // If navigation was running and a current line exists, control goes straight back to
        // navigation. Without a line the state falls back to opened, but the button-wiring branch
        // is not taken on this creation.
        if (GlobalStateMachine.getInstance().getState() == AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
            if (NavigationVariablesSingleton.getInstance().getCurrentLine() != null) {
                openNavigation();
            } else {
                FileLog.i(TAG, "Job id: null");
                GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_OPENED);
            }
        } else {

            // The views are looked up by id and cast to the custom button type. The licence button
            // is kept only as a local variable.
            jobButton = (ButtonWithIcon) findViewById(R.id.button_job);
            jobButton.setVisibility(View.VISIBLE);
            optionsButton = (ButtonWithIcon) findViewById(R.id.button_options);
            dataManagementButton = (ButtonWithIcon) findViewById(R.id.button_data_management);
            ButtonWithIcon licenceButton = (ButtonWithIcon) findViewById(R.id.button_licence);
            supportButton = (ButtonWithIcon) findViewById(R.id.button_support);

            // When the sync helper is available, two extra icons appear and the helper is started.
            // Auto-update is then skipped further down.
            if (new AutosteeringSyncHelper().isAvailable()) {
                ImageView mgPlusIcon = (ImageView)findViewById(R.id.btn_mg_plus);
                mgPlusIcon.setVisibility(View.VISIBLE);
                mgPlusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogWrapper functionalityDialog = new AlertDialogWrapper(MainActivity.this,
                                MainActivity.this.getResources().getString(R.string.functionallity_dialog_title),
                                MainActivity.this.getResources().getString(R.string.functionallity_dialog_text),
                                MainActivity.this.getResources().getString(R.string.common_dialog_positive_button));
                        // In this dialog the positive button closes it, and the negative button
                        // opens the web address stored in resources.
                        functionalityDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        functionalityDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.this.getResources().getString(R.string.mg_location)));
                                startActivity(intent);
                            }
                        });
                        functionalityDialog.show();
                    }
                });

                ImageView subscribeToNewsletter = (ImageView)findViewById(R.id.btn_subscribe_newsletter);
                subscribeToNewsletter.setVisibility(View.VISIBLE);
                subscribeToNewsletter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MainActivity.this,
                                hu.ralnovik.activities.NewsletterSubscriptionActivity.class);
                        startActivity(intent);
                    }
                });

                // The helper starts with the base context after both icons are set up.
                new AutosteeringSyncHelper().start(getBaseContext());
            }

            jobButton.setOnClickListener(jobClickListener);
            optionsButton.setOnClickListener(optionsClickListener);
            dataManagementButton.setOnClickListener(dataManagementClickListener);
            supportButton.setOnClickListener(supportClickListener);
            licenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, FeatureLicensingActivity.class));
                }
            });

            TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
            textViewVersion.setText("V2.4.5");

            // The provider check runs for every BSC variant except VISUAL.
            if (BSCConfigurationSingleton.getInstance().getVariants() != BSCVariants.VISUAL) {
                checkGpsProvider();
            }

            // The auto-updater only starts when the sync helper is not available, which is the
            // opposite condition of the icon block above.
            if (!new AutosteeringSyncHelper().isAvailable()) {
                startAutoUpdate();
            }

            // "---" marks that no configuration has been used yet. The name and XML path of the
            // default big-truck boom sprayer configuration from resources take its place.
            if (UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName().equals("---")) {
                String defaultConfigName;
                defaultConfigName = this.getResources().getString(R.string.config_help_default_value_big_truck_boom_sprayer_name);
                String defaultConfigText = this.getResources().getString(R.string.config_help_default_value_big_truck_boom_sprayer_xmlPath);
                UserSettingsSingleton.getInstance().setRecentlyUsedConfiguration(defaultConfigName, defaultConfigText);
            }

            // The configuration is saved on every menu creation, including after a default was
            // chosen.
            ConfigurationHelper.saveConfig();
        }

        View topBar = findViewById(R.id.topbar);
        // A long press on the top bar opens TestActivity. Returning false leaves the long click
        // unconsumed.
        topBar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Intent intent = new Intent(MainActivity.this,
                        TestActivity.class);
                startActivity(intent);
                return false;
            }
        });

        // One time cleanup of the jobs without job locations
        if (UserSettingsSingleton.getInstance().isJobLocationsCleanedUp() == false) {
            // Runs until it succeeds once. If an exception is thrown, the done flag stays false
            // and the cleanup is tried again on the next creation.
            try {
                DatabaseHandler.getInstance(MainActivity.this).openDatabase();
                DatabaseHandler.getInstance(MainActivity.this).cleanupJobLocations();
                DatabaseHandler.getInstance(MainActivity.this).releaseDatabase();

                UserSettingsSingleton.getInstance().setJobLocationsCleanedUp(true);
            } catch (Exception e) {
                FileLog.i(TAG, "Exception while removing jobs without job locations: " + e.getMessage());
                e.printStackTrace();
            }
        }

        // The threshold goes back to 0 on every creation. A scale of exactly 0 becomes 1, while
        // any other value, such as 0.5, is kept.
        BSCConfigurationSingleton.getInstance().setThreshold(0.0F);

        if (BSCConfigurationSingleton.getInstance().getScaleB() == 0.0F)
            BSCConfigurationSingleton.getInstance().setScaleB(1.0F);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The updater is null when startAutoUpdate never ran, either because onCreate forwarded to
        // navigation or because the sync helper was available.
        if (autoUpdater != null) {
            autoUpdater.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 from checkAndRequestPermissions is handled; other codes are ignored.
        switch (requestCode) {
            case 1: {

                permissionsGranted = true;

                // Any denied entry clears the flag. An empty result array leaves it true, and
                // logging then starts.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                    }
                }

                if (permissionsGranted) {
                    startLogging();
                }
                return;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This activity registers with the calculator chain on every resume.
        CalculatorChain.getInstance().register(this);
        FileLog.i(TAG, "onResume...");
        // Returning here while navigation is marked as started closes the menu if a current line
        // exists. Without one, the state falls back to opened and the menu stays.
        if (GlobalStateMachine.getInstance().getState() == AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
            if (NavigationVariablesSingleton.getInstance().getCurrentLine() != null) {
                this.finish();
            } else {
                FileLog.i(TAG, "Job id: null");
                GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_OPENED);
            }
        }

        // The logcat writer is checked, then a garbage collection is requested, on each resume.
        LogCatWriter.check();
        System.gc();
    }

    @Override
    public void onStart() {
        // The base class runs first, then the database handler singleton is created if needed, so
        // the menu's database calls find it ready.
        super.onStart();

        /*
         * Initialize database, if it wasn't.
         */
        DatabaseHandler.getInstance(getBaseContext());
    }

    @Override
    public void onStop() {
        // Only passes the stop to the base class.
        super.onStop();
    }
}
