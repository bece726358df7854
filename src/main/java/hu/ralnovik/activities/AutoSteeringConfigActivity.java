/*
 * Presents the autosteering settings as an enable checkbox, a save button and three tabs, each tab
 * swapping a lazily created fragment into one container. The install and general fragments report
 * validity through fragmentListener, which updates two flags and re-evaluates the save button.
 * Saved state is loaded only after the first install transaction commits. Saving writes the valid
 * fragments, then reads the stored AutoSteeringConfig, fills in the enable flag and computed
 * turning angles, persists it, sends it to the device and broadcasts a configuration change.
 * Notices appear during navigation and for an unsupported location source, which also disables the
 * checkbox.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentContainerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.fragments.AutoSteeringGeneralConfigFragment;
import hu.ralnovik.fragments.AutoSteeringInstallConfigFragment;
import hu.ralnovik.fragments.AutoSteeringTestFragment;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.AlertDialogWrapper;
import unnamed.AutoSteeringConfig;
import unnamed.ToggleListener;
import androidx.fragment.app.FragmentTransaction;

/**
 * This class implements AutoSteeringConfiguration activity.
 * It displays common configurations for autosteering feature.
 *
 */
public class AutoSteeringConfigActivity extends AppCompatActivity {

    /*
    Log tag
     */
    public String logTag = "AutoSteeringConfigActivity";

    /*
    Indices of the negative and positive turning angles
    in the computed angle array
     */
    public int leftIndex = 0;
    /**
     * computeAngles writes the negative angle at leftIndex and the positive one at rightIndex, and
     * saveSettings maps them to the min and max angle, so the two indices must stay distinct
     * values within 0 and 1.
     */
    public int rightIndex = 1;

    /*
    Checkbox for enable/disable the turning control
     */
    public CheckBox enableCheckBox;

    /*
    Button to save settings
     */
    public Button saveButton;

    /*
    Container that displays the fragment
    of the selected tab
     */
    public FragmentContainerView fragmentContainer;

    /*
    Fragments that are shown in the fragmentContainer view
     */
    public AutoSteeringInstallConfigFragment installFragment;
    /**
     * Stays null until its tab is first opened, so every use is null-checked; install is created
     * in onCreate. Once made, the same instance is reused on later tab switches.
     */
    public AutoSteeringGeneralConfigFragment generalFragment;
    public AutoSteeringTestFragment testFragment;

    /*
    These buttons are to switch between tabs, and show the relevant fragment
     */
    public Button installTabButton;
    public Button generalTabButton;
    public Button testTabButton;

    /*
    Indicate state of the fragment
    If any of the fragment is not valid, user can not save
    the settings
     */
    public boolean generalEnabled = true;
    /**
     * Both start true so saving is allowed before any fragment reports; saveSettings also skips
     * saving a fragment whose flag is false.
     */
    public boolean installEnabled = true;

    /*
    Called when the validity of a tab fragment changes.
    Activity updates the save button according to result
     */
    public ToggleListener fragmentListener = new ToggleListener() {
        // setActive carries the validity from the general fragment and setVisible the validity
        // from the install fragment; each refreshes the save button at once.
        @Override
        public void setActive(boolean active) {
            generalEnabled = active;
            updateSaveButton();
        }
        @Override
        public void setVisible(boolean visible) {
            installEnabled = visible;
            updateSaveButton();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any of the findViewById calls below, which all return
        // views from it.
        setContentView(R.layout.activity_autosteering_config);

        //warn that the feature is not usable during navigation
        if (GlobalStateMachine.getInstance().getState() == AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
            // Only a notice: nothing is locked while navigating, and OK just closes the dialog.
            AlertDialogWrapper dialog;
            dialog = new AlertDialogWrapper(this,
                    getResources().getString(R.string.autosteering_changes_apply_to_current_job),
                    getResources().getString(R.string.action_ok),
                    "");
            dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }

        //set fonts
        TextView title = findViewById(R.id.AutosteeringTestTitle);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf");
        title.setTypeface(tf);

        //set buttons listener, fragments
        enableCheckBox = findViewById(R.id.checkBoxEnableTurningControl);
        // Toggling dims or restores every control and re-checks the save button, because an
        // unchecked box always allows saving.
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setControlsEnabled(isChecked);
                updateSaveButton();
            } });
        saveButton = findViewById(R.id.buttonSaveConfig);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves and closes in one step; when invalid tabs must block this,
                // updateSaveButton has already disabled the button.
                saveSettings();
                finish();
            }
        });

        fragmentContainer = findViewById(R.id.fragment_container_view);
        installTabButton = findViewById(R.id.installTabButton);
        generalTabButton = findViewById(R.id.generalTabButton);
        testTabButton = findViewById(R.id.testTabButton);

        installTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Highlights only the tapped tab; each tab handler sets all three colors so
                // exactly one looks selected.
                installTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_selected_color));
                generalTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_unselected_color));
                testTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_unselected_color));

                // Created on first use and given the validity listener once; later taps reuse the
                // instance.
                if (installFragment == null) {
                    installFragment = new AutoSteeringInstallConfigFragment();
                    installFragment.setValidityListener(fragmentListener);
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_view, installFragment);
                fragmentTransaction.commit();
            }
        });

        generalTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                installTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_unselected_color));
                generalTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_selected_color));
                testTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_unselected_color));

                if (generalFragment == null) {
                    generalFragment = new AutoSteeringGeneralConfigFragment();
                    generalFragment.setValidityListener(fragmentListener);
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_view, generalFragment);
                fragmentTransaction.commit();
            }
        });

        testTabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                installTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_unselected_color));
                generalTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_unselected_color));
                testTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_selected_color));

                // No validity listener is set, so the test tab never affects whether saving is
                // allowed.
                if (testFragment == null) {
                    testFragment = new AutoSteeringTestFragment();
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container_view, testFragment);
                fragmentTransaction.commit();
            }
        });

        //set default tab
        installTabButton.setBackgroundColor(getResources().getColor(R.color.autosteering_tab_selected_color));
        if (installFragment == null) {
            installFragment = new AutoSteeringInstallConfigFragment();
            installFragment.setValidityListener(fragmentListener);
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container_view, installFragment);
        // loadSettings runs only once this transaction is committed, so applying the enabled state
        // to the fragments happens after the install fragment has been added.
        fragmentTransaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                //load saved settings into the checkbox and the controls
                loadSettings();

            }
        });
        fragmentTransaction.commit();

        //check location source
        if(UserSettingsSingleton.getInstance().getGpsSource()
                != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()
                &&
                UserSettingsSingleton.getInstance().getGpsSource()
                        != GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE.getCode()){
            // Without one of the two accepted sources the checkbox is disabled and nearly hidden
            // so control cannot be switched on; loadSettings still sets its checked state
            // afterward.
            AlertDialogWrapper gpsSourceDialog;
            gpsSourceDialog = new AlertDialogWrapper(this,
                    getResources().getString(R.string.needs_mg_node_or_gyroscope_source),
                    getResources().getString(R.string.action_ok));
            gpsSourceDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            gpsSourceDialog.show();
            enableCheckBox.setEnabled(false);
            enableCheckBox.setAlpha(0.08f);
        }

    }

    /*
    Computes the negative and positive turning angles in degrees
    from the turning diameter, the joint distance and the axle distance.
     */
    public final float[] computeAngles(float turningDiameter, float cwAxleJoinDistance, float wheelbase, boolean verticalOffsetInMeters) {
        // Example with true flag, diameter 10, joint distance 2, wheelbase 3: left is -atan2(3, 5
        // - 1) = -36.87 degrees and right is atan2(3, 5 + 1) = 26.57 degrees. A false flag swaps
        // which side uses the sum and which the difference.
        float[] angles = new float[2];
        if (verticalOffsetInMeters) {
            angles[leftIndex] = (float)(-Math.toDegrees(Math.atan2((double)wheelbase, (turningDiameter / 2 - cwAxleJoinDistance / 2))));
            angles[rightIndex] = (float)(Math.toDegrees(Math.atan2((double)wheelbase, turningDiameter / 2 + cwAxleJoinDistance / 2)));
        } else {
            angles[leftIndex] = (float)(-Math.toDegrees(Math.atan2((double)wheelbase, (turningDiameter / 2 + cwAxleJoinDistance / 2))));
            angles[rightIndex] = (float)(Math.toDegrees(Math.atan2((double)wheelbase, turningDiameter / 2 - cwAxleJoinDistance / 2)));
        }
        return angles;
    }

    /*
    Enables the save button only when the fragments are valid
    or the control is disabled
     */
    public void updateSaveButton() {
        //if fragments are not valid, do not save
        //unless the checkbox for enable
        //control is unchecked
        if ((generalEnabled && installEnabled) || !enableCheckBox.isChecked()){
            // Example: general invalid but checkbox unchecked gives an enabled, fully opaque
            // button; general invalid and checkbox checked gives a disabled button at 0.4 alpha.
            saveButton.setEnabled(true);
            saveButton.setAlpha(1.f);
        }
        else {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.4f);
        }
    }

    /*
    Load the control enabled state from the settings
     */
    public final void loadSettings(){
        // setControlsEnabled is called directly because setChecked fires the listener only when
        // the value changes; with an unchecked box and a disabled saved flag the controls would
        // otherwise keep their enabled look.
        AutoSteeringConfig config = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        enableCheckBox.setChecked(config.isControlEnabled);
        setControlsEnabled(config.isControlEnabled);
    }

    /*
    Save all settings
     */
    public final void saveSettings() {
        //save the fragments
        if(installFragment != null && installEnabled){
            // Fragments are written before the config is read, and only while their validity flag
            // is true.
            installFragment.saveSettings();
        }
        if(generalFragment != null && generalEnabled){
            generalFragment.saveSettings();
        }

        //get current config
        AutoSteeringConfig ac = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        // With no stored config nothing is persisted, sent or broadcast, though the save click
        // still closes the screen.
        if(ac != null) {
            ac.isControlEnabled = enableCheckBox.isChecked();

            // Update turning angles
            float effMinTurningDiameter = ac.hasTrailedImplement ? ac.implementMinTurningDiameter : ac.minTurningDiameter;
            // The wheel-angle-sensor side is passed as the boolean that chooses which side of
            // computeAngles uses the sum of half distances and which the difference.
            final float[] angles = computeAngles(effMinTurningDiameter, ac.cvAxleJointDistance, ac.axleDistance, ac.isWheelAngleSensorOnRightWheel);
            ac.maxTurningAngleInDegree = angles[rightIndex];
            ac.minTurningAngleInDegree = angles[leftIndex];

            //store settings
            UserSettingsSingleton.getInstance().saveAutosteeringConfig(ac);
            //send to autosteering controller
            ac.sendConfigToDevice();

            // Logs the values just stored, including both computed angles.
            Log.i(logTag, "AST Config -----------------");
            Log.i(logTag, "Control enabled: " + ac.isControlEnabled);
            Log.i(logTag, "Axle distance: " + String.format("%.2f", ac.axleDistance));
            Log.i(logTag, "Wheel join distance: " + String.format("%.2f", ac.cvAxleJointDistance));
            Log.i(logTag, "Min turning diamater: " + String.format("%.2f", ac.minTurningDiameter));
            Log.i(logTag, "Is sensor on right side: "+ ac.isWheelAngleSensorOnRightWheel);
            Log.i(logTag, "Stall enabled: " + ac.isStallEnabled);
            Log.i(logTag, "Extra torgue: " + ac.torque);
            Log.i(logTag, "Positive angle: " + String.format("%.2f", angles[rightIndex]) + ", Negative angle: " + String.format("%.2f", angles[leftIndex]));

            // Other components listening locally for configuration changes are told to reload.
            Intent intent = IntentFilters.CONFIGURATION_CHANGED_INTENT.createIntent();
            LocalBroadcastManager mLBM = LocalBroadcastManager.getInstance(getBaseContext());
            mLBM.sendBroadcast(intent);
        }
    }

    /**
     * Dims the main layout and the fragment container to 0.4 alpha when disabled, blocks tab
     * switching, and forwards the flag to whichever fragments already exist.
     */
    public final void setControlsEnabled(boolean enabled){
        View view = findViewById(R.id.AutosteeringConfigLayout);
        view.setAlpha(enabled ? 1.f : 0.4f);

        //set fragment container
        fragmentContainer.setAlpha(enabled ? 1.f : 0.4f);

        //set tab buttons
        installTabButton.setEnabled(enabled);
        generalTabButton.setEnabled(enabled);
        testTabButton.setEnabled(enabled);

        //fragments
        if(installFragment != null)
            installFragment.setFieldsEnabled(enabled);
        if(generalFragment != null)
            generalFragment.setControlsEnabled(enabled);
        if(testFragment != null)
            testFragment.setButtonsEnabled(enabled);
    }
}
