/*
 * Dialog screen for editing the sprayer section-control settings held in
 * BSCConfigurationSingleton. onCreate reads each value from that shared configuration, converts it
 * into the user's display unit through UnitHandlerSingleton and formats it into an edit field. It
 * then uses the integer extra ACTIVITY_OPEN_MODE to choose which rows become visible. On confirm,
 * confirmListener uses the same mode to parse fields back, convert them to storage units and write
 * them into the configuration, and modes 1 to 3 also send a local broadcast. confirmListener then
 * saves the whole configuration through UserSettingsSingleton and finishes. The public static
 * fields selectedNozzleIndex and lastEditedValue outlive the instance: onCreate resets the first
 * and onDestroy the second.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.machinespecific.sprayer.nozzle.IsoNozzleHandler;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.AbstractUserSettingsSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.ShapeRecord;

/**
 * Builds on DefaultDialogActivity, which supplies the titleView and contentContainer that
 * setupContent fills and the window that onCreate sizes.
 */
public class SprayerSpecificConfigurationActivity extends DefaultDialogActivity {

    /**
     * Id passed to IsoNozzleHandler.getNozzle on confirm in modes 4 and 5; -1 means the nozzle
     * already in the configuration is kept, and no method in this class assigns any other value.
     */
    public int nozzleId = -1;
    public Button testButton;
    /**
     * Holds the rate factor, shown with two decimals in the distance unit; its key listener
     * mirrors each edit into lastEditedValue.
     */
    public EditText pressureEdit; //distance!
    public TextView unitNameView;
    public EditText liquidLevelEdit;
    public TextView nozzleNameView;
    public EditText speedEdit;
    public TextView speedUnitView;
    public EditText applicationRateEdit;
    /**
     * Selects both the rows made visible in onCreate and the values written in confirmListener. A
     * field that a mode saves but does not show still holds the value loaded for it, so it writes
     * that loaded value back.
     */
    public int activityOpenMode = 0;
    public EditText flowRateEdit;
    public EditText volumeEdit;
    public EditText tankLevelEdit;
    public EditText tankRemainingEdit;
    public EditText areaEdit;
    public EditText distanceEdit;
    public TextView areaUnitView;
    public TextView volumeUnitView;
    public TextView distanceUnitView;
    public TextView tankUnitView;
    public EditText boomHeightEdit;
    public CheckBox automaticControlCheckBox;
    public CheckBox manualControlCheckBox;
    public CheckBox spraySectionCheckBox;
    public CheckBox boomCheckBox;
    public CheckBox rateCheckBox;
    /**
     * Stays null except in modes 5 and 6, which are also the only confirm branches that read it.
     */
    public EditText sectionNumberEdit = null;

    public CheckBox pressureCheckBox;
    public CheckBox sectionToggleBox;
    public CheckBox nozzleFlowCheckBox;

    public TextView liquidUnitView;
    /**
     * Static, so it survives this instance. onCreate resets it to -1, and onResume treats any
     * other value as an index into IsoNozzleHandler's nozzle list, so that value must lie within
     * the list's bounds.
     */
    public static int selectedNozzleIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared first so that a selection left over from an earlier opening of this dialog
        // cannot replace the configured nozzle when onResume runs.
        selectedNozzleIndex = -1;
        // Orientation is fixed to user landscape on every API level except exactly 26 (O), where
        // the requested orientation is left alone; it is requested before super.onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        super.onCreate(savedInstanceState);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The window takes 90% of the display width, capped at the dialog_width dimension. On a
        // 1280 px display with an 800 px dimension, 1152 is not below 800, so 800 px is used; on a
        // 600 px display, 540 is below 800 and is used. Height always wraps the content.
        double dialogWidth = (double) size.x * 0.9d;
        if (dialogWidth < (double) getResources().getDimensionPixelSize(R.dimen.dialog_width)) {
            this.getWindow().setLayout((int) dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            this.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width), LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        nozzleNameView = (TextView) findViewById(R.id.tv_sprayerconfig_nozzle_name);
        // The spaces on both sides of the code widen the colored label around the text.
        nozzleNameView.setText("  " + BSCConfigurationSingleton.getInstance().getNozzle().getCode() + "  ");
        // The nozzle's name is passed to Color.parseColor, so it must be a color string that
        // method accepts, such as #RRGGBB; otherwise it throws IllegalArgumentException and
        // onCreate stops here.
        nozzleNameView.setBackgroundColor(Color.parseColor(BSCConfigurationSingleton.getInstance().getNozzle().getName()));
        Typeface impact = Typeface.createFromAsset(getBaseContext().getAssets(), "fonts/Impact/impact.ttf");
        nozzleNameView.setTypeface(impact);
        nozzleNameView.setShadowLayer(3.0f, 0, 0, Color.BLACK);
        nozzleNameView.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  // Opens nozzle selection; when this dialog comes
                                                  // back to the foreground, onResume runs again and
                                                  // redraws the label if selectedNozzleIndex has been
                                                  // set.
                                                  Intent nozzleSelectionActivity = new Intent(SprayerSpecificConfigurationActivity.this, NozzleSelectionActivity.class);
                                                  nozzleSelectionActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                  startActivity(nozzleSelectionActivity);
                                              }
                                          }
        );
        // Seeds the static lastEditedValue with the stored rate factor in storage units, before
        // any conversion for display.
        lastEditedValue = BSCConfigurationSingleton.getInstance().getRateFactor();
        // String.format without a Locale uses the default locale, so a decimal-comma locale shows
        // 12.5 as 12,50; getDoubleValue swaps the first comma for a dot, so the text parses back
        // to 12.5.
        String rateFactorString = String.format("%.2f", UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertDistanceToUnit(lastEditedValue));
        unitNameView = (TextView) findViewById(R.id.application_rate_x_unit_name);
        unitNameView.setText(UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).getDistanceUnit());
        pressureEdit = (EditText) findViewById(R.id.application_rate_x_value);
        pressureEdit.setText(rateFactorString);
        pressureEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Called for key events delivered to this field, on both key down and key up. It
                // converts the current text from the distance unit back into lastEditedValue; text
                // that fails to parse stores whatever the conversion returns for 0.
                lastEditedValue = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this.getBaseContext()).convertDistanceFromUnit(getDoubleValue(pressureEdit));
                // the key event is not consumed
                return false;
            }
        });
        // The liquid level row is backed by leftOffset and uses the mass unit, both here and
        // wherever confirm or the test button writes it back.
        double liquidLevelTemp = BSCConfigurationSingleton.getInstance().getLeftOffset();
        liquidLevelTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertMassToUnit(liquidLevelTemp);
        String liquidLevelString = String.format("%.1f", liquidLevelTemp);
        liquidLevelEdit = (EditText) findViewById(R.id.oem_information_liquidlevel_value);
        liquidLevelEdit.setText(liquidLevelString);
        ((TextView) findViewById(R.id.oem_information_liquidlevel_unit_name)).setText(UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).getMassUnit());
        // The confirm button runs confirmListener, which saves the configuration and closes the
        // dialog.
        Button confirmButton = (Button) findViewById(R.id.dialog_oem_information_button_confirm);
        Typeface trebuchet = Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        confirmButton.setTypeface(trebuchet);
        confirmButton.setOnClickListener(confirmListener);
        testButton = (Button) findViewById(R.id.dialog_sprayer_configuration_button_confirm);
        testButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // Starts hidden; modes 4 to 8 set it hidden again before returning.
        testButton.setVisibility(View.GONE);
        testButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes flow-sensor scale, rate factor and liquid level into the shared
                // configuration, using the same unit conversions as confirm, before opening the
                // system test screen. It neither saves user settings nor finishes this dialog.
                BSCConfigurationSingleton.getInstance().setScaleB((float) UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this.getBaseContext()).convertMassFromUnit(getDoubleValue(flowRateEdit)));
                BSCConfigurationSingleton.getInstance().setRateFactor((float) UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this.getBaseContext()).convertDistanceFromUnit(getDoubleValue(pressureEdit)));
                BSCConfigurationSingleton.getInstance().setLeftOffset((float) UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this.getBaseContext()).convertMassFromUnit(getDoubleValue(liquidLevelEdit)));
                Intent systemTest = new Intent(SprayerSpecificConfigurationActivity.this, SprayerSystemTestActivity.class);
                startActivity(systemTest);
            }
        });
        // Each block below pairs one configuration value with one unit family. The ToUnit
        // conversion used here must match the FromUnit conversion used for the same field in
        // confirmListener; otherwise each open-and-confirm cycle would rescale the stored value.
        double flowSensorScaleTemp = BSCConfigurationSingleton.getInstance().getScaleB();
        flowSensorScaleTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertMassToUnit(flowSensorScaleTemp);
        // Shown with one decimal: a stored value that converts to 3.14 appears as 3.1, and
        // confirming writes 3.1 back after the float cast.
        String flowSensorScaleString = String.format("%.1f", flowSensorScaleTemp);
        flowRateEdit = (EditText) findViewById(R.id.oem_information_flowsensor_scale_value);
        flowRateEdit.setText(flowSensorScaleString);
        TextView unitName = (TextView) findViewById(R.id.oem_information_flowsensor_scale_unit_name);
        unitName.setText(UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).getMassUnit());
        // volumeEdit carries smoothing in the speed unit; confirm reads it back in modes 5, 6 and
        // 8.
        double speedSourceScaleTemp = BSCConfigurationSingleton.getInstance().getSmoothing();
        speedSourceScaleTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertSpeedToUnit(speedSourceScaleTemp);
        String speedSourceScaleString = String.format("%.1f", speedSourceScaleTemp);
        volumeEdit = (EditText) findViewById(R.id.shape_record_tramline_section_number);
        volumeEdit.setText(speedSourceScaleString);
        unitName = (TextView) findViewById(R.id.variable_rate_volume_unit_name);
        unitName.setText(UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).getSpeedUnit());
        // speedEdit carries delayA in the power unit; confirm writes it back in modes 1 and 5.
        double speedSensorImpulseTemp = BSCConfigurationSingleton.getInstance().getDelayA();
        speedSensorImpulseTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertPowerToUnit(speedSensorImpulseTemp);
        String speedSensorImpulseString = String.format("%.1f", speedSensorImpulseTemp);
        speedEdit = (EditText) findViewById(R.id.speed_sensor_impulse_value);
        speedEdit.setText(speedSensorImpulseString);
        speedUnitView = (TextView) findViewById(R.id.speed_sensor_impulse_unit_name);
        speedUnitView.setText(UnitHandlerSingleton.getInstance(getBaseContext()).getPowerUnit());
        // applicationRateEdit carries scaleA in the area unit. Confirm writes it back in modes 2,
        // 5, 6 and 8, and modes 5 and 6 also write it while onCreate runs.
        double flowSensorImpulseTemp = BSCConfigurationSingleton.getInstance().getScaleA();
        flowSensorImpulseTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertAreaToUnit(flowSensorImpulseTemp);
        String flowSensorImpulseString = String.format("%.1f", flowSensorImpulseTemp);
        applicationRateEdit = (EditText) findViewById(R.id.flow_sensor_impulse_value);
        applicationRateEdit.setText(flowSensorImpulseString);
        unitName = (TextView) findViewById(R.id.flow_sensor_impulse_unit_name);
        unitName.setText(UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).getAreaUnit());

        // Without the extra the mode is 4. Values outside 1 to 8 reach the default branch, which
        // makes no extra rows visible, and confirm then stores only autoSwitch before saving.
        activityOpenMode = getIntent().getIntExtra("ACTIVITY_OPEN_MODE", 4);
        FileLog.i("SprayerSpecificConfigurationActivity", "activityOpenType: " + activityOpenMode);
        // This checkbox gets a listener only in modes 1 and 5.
        sectionToggleBox = (CheckBox) findViewById(R.id.cb_sprayer_configuration_section_toggle);

        // Each checkbox starts from its configuration flag, so confirming without touching it
        // stores the same value: automatic control is masterEnabled, manual overspray is
        // overrideMode, boom is sectionsLocked and nozzle is wideMode.
        automaticControlCheckBox = (CheckBox) findViewById(R.id.cb_sprayer_configuration_automatic_control);
        automaticControlCheckBox.setChecked(BSCConfigurationSingleton.getInstance().isMasterEnabled());
        spraySectionCheckBox = (CheckBox) findViewById(R.id.cb_sprayer_configuration_manual_overspray);
        spraySectionCheckBox.setChecked(BSCConfigurationSingleton.getInstance().isOverrideMode());
        boomCheckBox = (CheckBox) findViewById(R.id.cb_sprayer_configuration_boom);
        boomCheckBox.setChecked(BSCConfigurationSingleton.getInstance().isSectionsLocked());
        rateCheckBox = (CheckBox) findViewById(R.id.cb_sprayer_configuration_nozzle);
        rateCheckBox.setChecked(BSCConfigurationSingleton.getInstance().isWideMode());
        // pressureCheckBox mirrors invertSections, which only the mode 6 confirm branch writes
        // back.
        pressureCheckBox = (CheckBox) findViewById(R.id.cb_sprayer_configuration_invert_sections);
        pressureCheckBox.setChecked(BSCConfigurationSingleton.getInstance().isInvertSections());

        // manualControlCheckBox mirrors splitMode, which confirm writes in modes 4 to 7.
        manualControlCheckBox = (CheckBox) findViewById(R.id.cb_sprayer_configuration_manual_control);
        manualControlCheckBox.setChecked(BSCConfigurationSingleton.getInstance().isSplitMode());

        // nozzleFlowCheckBox mirrors autoSwitch, which confirm writes in every mode. That includes
        // modes where the box is hidden, where it still holds the flag loaded here.
        nozzleFlowCheckBox = (CheckBox) findViewById(R.id.cb_sprayer_configuration_nozzle_flow_calculation);
        nozzleFlowCheckBox.setChecked(BSCConfigurationSingleton.getInstance().isAutoSwitch());

        // areaEdit carries widthScale in the power unit; confirm writes it back in modes 4, 5, 6
        // and 8.
        double areaTemp = BSCConfigurationSingleton.getInstance().getWidthScale();
        areaTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertPowerToUnit(areaTemp);
        String areaString = String.format("%.1f", areaTemp);
        areaEdit = (EditText) findViewById(R.id.shape_record_scale_area);
        areaEdit.setText(areaString);
        volumeUnitView = (TextView) findViewById(R.id.shape_record_scale_area_unit_name);
        volumeUnitView.setText(UnitHandlerSingleton.getInstance(getBaseContext()).getPowerUnit());
        // distanceEdit carries rangeA in the power unit; confirm writes it back in modes 4, 5, 6
        // and 8.
        double distanceTemp = BSCConfigurationSingleton.getInstance().getRangeA();
        distanceTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertPowerToUnit(distanceTemp);
        String distanceString = String.format("%.1f", distanceTemp);
        distanceEdit = (EditText) findViewById(R.id.shape_record_scale_distance);
        distanceEdit.setText(distanceString);
        areaUnitView = (TextView) findViewById(R.id.shape_record_scale_distance_unit_name);
        areaUnitView.setText(UnitHandlerSingleton.getInstance(getBaseContext()).getPowerUnit());
        // boomHeightEdit carries rangeB in the power unit, written back in the same four modes.
        double boomHeightTemp = BSCConfigurationSingleton.getInstance().getRangeB();
        boomHeightTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertPowerToUnit(boomHeightTemp);
        String boomHeightString = String.format("%.1f", boomHeightTemp);
        boomHeightEdit = (EditText) findViewById(R.id.oem_information_sensor_boomheight_value);
        boomHeightEdit.setText(boomHeightString);
        distanceUnitView = (TextView) findViewById(R.id.oem_information_sensor_boomheight_unit_name);
        distanceUnitView.setText(UnitHandlerSingleton.getInstance(getBaseContext()).getPowerUnit());
        // tankLevelEdit carries rangeC in the torque unit, written back in modes 4, 5, 6 and 8.
        double tankLevelTemp = BSCConfigurationSingleton.getInstance().getRangeC();
        tankLevelTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertTorqueToUnit(tankLevelTemp);
        String tankLevelString = String.format("%.1f", tankLevelTemp);
        tankLevelEdit = (EditText) findViewById(R.id.oem_information_tank_level_value);
        tankLevelEdit.setText(tankLevelString);
        tankUnitView = (TextView) findViewById(R.id.oem_information_tank_level_unit_name);
        tankUnitView.setText(UnitHandlerSingleton.getInstance(getBaseContext()).getTorqueUnit());
        // tankRemainingEdit carries rangeD in the speed unit, written back in modes 4, 5, 6 and 8.
        double tankRemainingTemp = BSCConfigurationSingleton.getInstance().getRangeD();
        tankRemainingTemp = UnitHandlerSingleton.getInstance(SprayerSpecificConfigurationActivity.this).convertSpeedToUnit(tankRemainingTemp);
        String tankRemainingString = String.format("%.1f", tankRemainingTemp);
        tankRemainingEdit = (EditText) findViewById(R.id.oem_information_tank_remaining_value);
        tankRemainingEdit.setText(tankRemainingString);
        liquidUnitView = (TextView) findViewById(R.id.oem_information_tank_remaining_unit_name);
        liquidUnitView.setText(UnitHandlerSingleton.getInstance(getBaseContext()).getSpeedUnit());

        // Each case changes only the rows it names; every other row keeps the visibility given by
        // the inflated layout. Modes 1 to 3 break out and reach the last line of the method, while
        // modes 4 to 8 and unknown modes return early.
        switch (activityOpenMode) {
            case 1: // pressure
                ((RelativeLayout) findViewById(R.id.oem_information_app_rate_layout)).setVisibility(View.VISIBLE);
                // Toggling shows or hides the spray speed row together with the boom height
                // description.
                sectionToggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.oem_information_sensor_boomheight_description)).setVisibility(View.VISIBLE);
                        } else {
                            ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.oem_information_sensor_boomheight_description)).setVisibility(View.GONE);
                        }
                    }
                });
                // CompoundButton calls the listener only when the checked state actually changes.
                // If the box is already unchecked, this call runs no callback and both rows keep
                // their layout visibility.
                sectionToggleBox.setChecked(false);
                break;
            case 2: // application rate
                ((RelativeLayout) findViewById(R.id.flow_sensor_impulse_layout)).setVisibility(View.VISIBLE);
                break;
            case 3: // liquid level
                ((RelativeLayout) findViewById(R.id.oem_information_liquidlevel_layout)).setVisibility(View.VISIBLE);
                break;
            // Mode 4 shows the nozzle, checkbox and sensor rows but neither the volume,
            // application-rate nor section-count rows.
            case 4:
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_automatic_control_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_flow_calculation_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_nozzle_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_liquidlevel_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_flowsensor_scale_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_manual_override_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_boom_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_rate_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_shape_record_scale_area_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_sensor_configuration_boomheight_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tank_level_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tank_remaining_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_shape_record_scale_distance_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_nozzle_flow_manual_layout)).setVisibility(View.VISIBLE);
                testButton.setVisibility(View.GONE);
                return;
            // Mode 5 shows every row mode 4 shows, plus volume, application rate, flow sensor
            // impulse and section count.
            case 5:
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_automatic_control_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_flow_calculation_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_nozzle_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_liquidlevel_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_flowsensor_scale_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.variable_rate_volume_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_app_rate_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.flow_sensor_impulse_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.GONE);
                // The spray speed row ends hidden, since the line above sets it GONE after it was
                // made visible. As in mode 1, this toggle is the way to show it.
                sectionToggleBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.oem_information_sensor_boomheight_description)).setVisibility(View.VISIBLE);
                        } else {
                            ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.oem_information_sensor_boomheight_description)).setVisibility(View.GONE);
                        }
                    }
                });
                // As in mode 1, no callback fires unless the box was checked before this call.
                sectionToggleBox.setChecked(false);
                testButton.setVisibility(View.GONE);
                // Writes the one-decimal displayed value back into scaleA while the dialog is
                // still opening. The shared configuration holds that rounded value from now on,
                // even if confirm is never pressed.
                BSCConfigurationSingleton.getInstance().setScaleA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertAreaFromUnit(getDoubleValue(applicationRateEdit)));
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_nozzle_flow_manual_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.shape_record_number_of_sections_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_manual_override_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_boom_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_rate_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_shape_record_scale_area_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_shape_record_scale_distance_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_sensor_configuration_boomheight_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tank_level_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tank_remaining_layout)).setVisibility(View.VISIBLE);
                // sectionNumberEdit is assigned only here and in mode 6, and confirm validates it
                // before parsing in those two modes.
                sectionNumberEdit = (EditText) findViewById(R.id.shape_record_number_of_sections_value);
                // Clamps the count to 1..340 whenever the field loses focus.
                sectionNumberEdit.setOnFocusChangeListener(focusValidator);
                // maxSections is shown as a plain integer, with no unit conversion.
                sectionNumberEdit.setText(Integer.toString(BSCConfigurationSingleton.getInstance().getMaxSections()));
                return;
            case 6:
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_automatic_control_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_flow_calculation_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_flowsensor_scale_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_app_rate_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.oem_information_sensor_boomheight_description)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.variable_rate_volume_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.flow_sensor_impulse_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_nozzle_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_liquidlevel_layout)).setVisibility(View.VISIBLE);
                testButton.setVisibility(View.GONE);
                // As in mode 5, scaleA is rewritten from the displayed one-decimal value while the
                // dialog opens.
                BSCConfigurationSingleton.getInstance().setScaleA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertAreaFromUnit(getDoubleValue(applicationRateEdit)));
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_nozzle_flow_manual_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tractor_move_speed_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.shape_record_number_of_sections_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_manual_override_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_boom_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_rate_layout)).setVisibility(View.VISIBLE);
                UserSettingsSingleton.getInstance().getVersion();
                AbstractUserSettingsSingleton.VERSION version = AbstractUserSettingsSingleton.VERSION.BUZ;
                ((RelativeLayout) findViewById(R.id.oem_information_shape_record_scale_area_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_shape_record_scale_distance_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_sensor_configuration_boomheight_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tank_level_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tank_remaining_layout)).setVisibility(View.VISIBLE);
                sectionNumberEdit = (EditText) findViewById(R.id.shape_record_number_of_sections_value);
                sectionNumberEdit.setOnFocusChangeListener(focusValidator);
                sectionNumberEdit.setText(Integer.toString(BSCConfigurationSingleton.getInstance().getMaxSections()));
                // The start-section field has no member field. Confirm looks it up again by the
                // same id in modes 6 and 8, so the id must stay identical in all three places.
                EditText sectionOffsetEditText = (EditText) findViewById(R.id.shape_record_tramline_offset_sections_value);
                sectionOffsetEditText.setText(Integer.toString(BSCConfigurationSingleton.getInstance().getStartSection()));
                return;
            // Mode 7 shows only control rows. Its confirm branch writes masterEnabled, splitMode,
            // overrideMode and sectionsLocked, then autoSwitch like every mode.
            case 7:
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_automatic_control_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_manual_override_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_boom_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_nozzle_flow_manual_layout)).setVisibility(View.VISIBLE);
                testButton.setVisibility(View.GONE);
                return;
            // Mode 8 hides the nozzle, section-count, override, boom, rate and scale-distance
            // rows, and shows the flow, tank, boom height and area rows.
            case 8:
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_automatic_control_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_flow_calculation_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_flowsensor_scale_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_app_rate_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.oem_information_sensor_boomheight_description)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_spray_speed_layout)).setVisibility(View.GONE);
                // Targets the checkbox itself rather than a row layout; a visible child still
                // stays off screen while any ancestor is GONE.
                findViewById(R.id.cb_sprayer_configuration_manual_control).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.variable_rate_volume_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.flow_sensor_impulse_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_nozzle_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_liquidlevel_layout)).setVisibility(View.VISIBLE);
                testButton.setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_nozzle_flow_manual_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tractor_move_speed_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.shape_record_number_of_sections_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_manual_override_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_boom_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.sprayer_configuration_rate_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_information_shape_record_scale_area_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_shape_record_scale_distance_layout)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.oem_sensor_configuration_boomheight_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tank_level_layout)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.oem_information_tank_remaining_layout)).setVisibility(View.VISIBLE);
                // Hidden here, yet confirm still writes autoSwitch from this box, so mode 8 stores
                // the flag it loaded.
                nozzleFlowCheckBox.setVisibility(View.GONE);
                // Shows startSection; sectionNumberEdit stays null in this mode, and the mode 8
                // confirm branch never reads it.
                EditText startSectionEditText = (EditText) findViewById(R.id.shape_record_tramline_offset_sections_value);
                startSectionEditText.setText(Integer.toString(BSCConfigurationSingleton.getInstance().getStartSection()));
                return;
            default:
                return;
        }
        // Reached only by modes 1 to 3. The nozzle flow box is hidden, and because confirm still
        // stores its state as autoSwitch, those modes save the flag unchanged.
        nozzleFlowCheckBox.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts the static value back to the -1 it starts with, so the rate factor typed here does
        // not outlive the closed dialog.
        lastEditedValue = -1;
    }

    /**
     * Runs after onCreate and again whenever the dialog returns, for example from nozzle
     * selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        FileLog.i("SprayerSpecificConfigurationActivity", "onResume...");
        // Redraws the label from IsoNozzleHandler's list when an index has been chosen; otherwise
        // the label keeps the configured nozzle from onCreate. This only changes the display,
        // since confirm stores a nozzle through nozzleId, not this index.
        if (selectedNozzleIndex != -1) {
            nozzleNameView.setText("  " + IsoNozzleHandler.getInstance(getBaseContext()).getNozzles().get(selectedNozzleIndex).getCode() + "  ");
            nozzleNameView.setBackgroundColor(Color.parseColor(IsoNozzleHandler.getInstance(getBaseContext()).getNozzles().get(selectedNozzleIndex).getName()));
        }
    }

    /**
     * Each mode branch converts its fields from display units back to storage units with the
     * inverse of the conversion onCreate used, casts to float and writes into the shared
     * configuration. After the switch, every mode stores autoSwitch, saves the whole configuration
     * and closes the dialog.
     */
    public View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (activityOpenMode) {
                // Modes 1 to 3 store one value each and announce it through LocalBroadcastManager,
                // which delivers only within this app's process; the save after the switch still
                // runs for them.
                case 1:
                    BSCConfigurationSingleton.getInstance().setDelayA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(speedEdit)));
                    Intent pressureIntent = IntentFilters.SPRAYER_CONFIGURATION_PRESSURE_CHANGED_INTENT.createIntent();
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(pressureIntent);
                    break;
                case 2:
                    BSCConfigurationSingleton.getInstance().setScaleA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertAreaFromUnit(getDoubleValue(applicationRateEdit)));
                    Intent appRateIntent = IntentFilters.SPRAYER_CONFIGURATION_APPRATE_CHANGED_INTENT.createIntent();
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(appRateIntent);
                    break;
                case 3:
                    BSCConfigurationSingleton.getInstance().setLeftOffset((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertMassFromUnit(getDoubleValue(liquidLevelEdit)));
                    Intent liquidLevelIntent = IntentFilters.SPRAYER_CONFIGURATION_LIQUID_LEVEL_CHANGED_INTENT.createIntent();
                    LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(liquidLevelIntent);
                    break;
                // Writes the nozzle only when nozzleId is set, then the flow scale, rate factor,
                // liquid level, five checkbox flags and the five values from the power, torque and
                // speed rows.
                case 4:
                    if (nozzleId != -1) {
                        BSCConfigurationSingleton.getInstance().setNozzle(IsoNozzleHandler.getInstance(BaseApplication.getAppContext()).getNozzle(nozzleId));
                    }
                    BSCConfigurationSingleton.getInstance().setScaleB((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertMassFromUnit(getDoubleValue(flowRateEdit)));
                    BSCConfigurationSingleton.getInstance().setRateFactor((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceFromUnit(getDoubleValue(pressureEdit)));
                    BSCConfigurationSingleton.getInstance().setLeftOffset((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertMassFromUnit(getDoubleValue(liquidLevelEdit)));
                    BSCConfigurationSingleton.getInstance().setMasterEnabled(automaticControlCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setSplitMode(manualControlCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setOverrideMode(spraySectionCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setSectionsLocked(boomCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setWideMode(rateCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setWidthScale((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(areaEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(distanceEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeB((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(boomHeightEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeC((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertTorqueFromUnit(getDoubleValue(tankLevelEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeD((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertSpeedFromUnit(getDoubleValue(tankRemainingEdit)));
                    break;
                // Writes everything mode 4 writes, plus delayA, scaleA, smoothing and the section
                // count.
                case 5:
                    if (nozzleId != -1) {
                        BSCConfigurationSingleton.getInstance().setNozzle(IsoNozzleHandler.getInstance(BaseApplication.getAppContext()).getNozzle(nozzleId));
                    }
                    BSCConfigurationSingleton.getInstance().setDelayA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(speedEdit)));
                    BSCConfigurationSingleton.getInstance().setScaleA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertAreaFromUnit(getDoubleValue(applicationRateEdit)));
                    BSCConfigurationSingleton.getInstance().setLeftOffset((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertMassFromUnit(getDoubleValue(liquidLevelEdit)));
                    BSCConfigurationSingleton.getInstance().setScaleB((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertMassFromUnit(getDoubleValue(flowRateEdit)));
                    BSCConfigurationSingleton.getInstance().setSmoothing((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertSpeedFromUnit(getDoubleValue(volumeEdit)));
                    BSCConfigurationSingleton.getInstance().setRateFactor((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceFromUnit(getDoubleValue(pressureEdit)));
                    // Clamping first keeps maxSections between 1 and 340: 0 stores 1, 900 stores
                    // 340 and an empty field becomes 1. The corrected text is then read as a
                    // double and truncated to the stored integer.
                    validateSectionNumber(sectionNumberEdit);
                    BSCConfigurationSingleton.getInstance().setMaxSections((int) getDoubleValue(sectionNumberEdit));
                    BSCConfigurationSingleton.getInstance().setMasterEnabled(automaticControlCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setSplitMode(manualControlCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setOverrideMode(spraySectionCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setSectionsLocked(boomCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setWideMode(rateCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setWidthScale((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(areaEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(distanceEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeB((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(boomHeightEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeC((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertTorqueFromUnit(getDoubleValue(tankLevelEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeD((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertSpeedFromUnit(getDoubleValue(tankRemainingEdit)));
                    break;
                // Leaves the nozzle, delayA and scaleB as they are, and is the only branch that
                // writes invertSections.
                case 6:
                    BSCConfigurationSingleton.getInstance().setScaleA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertAreaFromUnit(getDoubleValue(applicationRateEdit)));
                    BSCConfigurationSingleton.getInstance().setLeftOffset((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertMassFromUnit(getDoubleValue(liquidLevelEdit)));
                    BSCConfigurationSingleton.getInstance().setRateFactor((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertDistanceFromUnit(getDoubleValue(pressureEdit)));
                    BSCConfigurationSingleton.getInstance().setSmoothing((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertSpeedFromUnit(getDoubleValue(volumeEdit)));
                    validateSectionNumber(sectionNumberEdit);
                    BSCConfigurationSingleton.getInstance().setMaxSections((int) getDoubleValue(sectionNumberEdit));
                    // The cast truncates toward zero, so 3.7 becomes 3; unparseable text becomes 0
                    // through getDoubleValue.
                    BSCConfigurationSingleton.getInstance().setStartSection((int) getDoubleValue((EditText) findViewById(R.id.shape_record_tramline_offset_sections_value)));
                    BSCConfigurationSingleton.getInstance().setMasterEnabled(automaticControlCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setSplitMode(manualControlCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setOverrideMode(spraySectionCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setSectionsLocked(boomCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setWideMode(rateCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setInvertSections(pressureCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setWidthScale((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(areaEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(distanceEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeB((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(boomHeightEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeC((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertTorqueFromUnit(getDoubleValue(tankLevelEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeD((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertSpeedFromUnit(getDoubleValue(tankRemainingEdit)));
                    break;
                // Writes only the four control flags, none of the numeric fields.
                case 7:
                    BSCConfigurationSingleton.getInstance().setMasterEnabled(automaticControlCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setSplitMode(manualControlCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setOverrideMode(spraySectionCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setSectionsLocked(boomCheckBox.isChecked());
                    break;
                // Writes startSection but not maxSections, since sectionNumberEdit is null in this
                // mode.
                case 8:
                    BSCConfigurationSingleton.getInstance().setMasterEnabled(automaticControlCheckBox.isChecked());
                    BSCConfigurationSingleton.getInstance().setScaleA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertAreaFromUnit(getDoubleValue(applicationRateEdit)));
                    BSCConfigurationSingleton.getInstance().setLeftOffset((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertMassFromUnit(getDoubleValue(liquidLevelEdit)));
                    BSCConfigurationSingleton.getInstance().setStartSection((int) getDoubleValue((EditText) findViewById(R.id.shape_record_tramline_offset_sections_value)));
                    BSCConfigurationSingleton.getInstance().setWidthScale((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(areaEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeA((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(distanceEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeB((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertPowerFromUnit(getDoubleValue(boomHeightEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeC((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertTorqueFromUnit(getDoubleValue(tankLevelEdit)));
                    BSCConfigurationSingleton.getInstance().setRangeD((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertSpeedFromUnit(getDoubleValue(tankRemainingEdit)));
                    BSCConfigurationSingleton.getInstance().setSmoothing((float) UnitHandlerSingleton.getInstance(getBaseContext()).convertSpeedFromUnit(getDoubleValue(volumeEdit)));
                    break;
                default:
                    break;

            }
            // Runs for every mode, including unknown ones. Where the nozzle flow box is hidden, it
            // still holds the flag loaded in onCreate.
            BSCConfigurationSingleton.getInstance().setAutoSwitch(nozzleFlowCheckBox.isChecked());
            // Persists the whole shared configuration. Values changed earlier are saved too, such
            // as scaleA written during onCreate in modes 5 and 6, or the three values the test
            // button wrote.
            UserSettingsSingleton.getInstance().saveSectionControlConfig(BSCConfigurationSingleton.getInstance());
            finish();
        }
    };

    /**
     * Static, so it outlives the instance; -1 is its value before onCreate seeds it and again
     * after onDestroy.
     */
    public static double lastEditedValue = -1;

    /**
     * Parses an EditText's text as a double, accepting one decimal comma; the view must be an
     * EditText or the cast throws ClassCastException. Empty or non-numeric text is logged and
     * yields 0, so callers cannot tell it apart from a typed 0.
     */
    public final double getDoubleValue(View view) {
        EditText edit = (EditText) view;
        double value = 0;
        if (edit.getText() != null || !edit.getText().equals("")) {
            try {
                String temp = edit.getText().toString();
                if (temp != null) {
                    // Only the first comma is replaced: "1,5" becomes 1.5, while "1,234,5" becomes
                    // "1.234,5", fails to parse and returns 0.
                    if (temp.contains(",")) {
                        temp = temp.replaceFirst(",", ".");
                    }
                }
                // Double.parseDouble also accepts forms such as "1e3" or "NaN", which reach the
                // callers unchanged.
                value = Double.parseDouble(temp);
            } catch (NumberFormatException e) {
                FileLog.e("SprayerSpecificConfigurationActivity", "String-Double cast exception. String was: " + edit.getText());
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Clamps the field text in place to an integer from 1 to 340. Empty text becomes "1" first, so
     * parsing always has digits to read. Text that is not a plain integer, such as "2.5" or "12a",
     * makes Integer.parseInt throw NumberFormatException, which this method does not catch.
     */
    public final void validateSectionNumber(View v) {
        EditText edit = (EditText) v;
        if (edit.getText().length() == 0) {
            edit.setText("1");
        }

        int currentValue = Integer.parseInt(edit.getText().toString());

        // For example, "500" is rewritten to "340", "0" or "-3" to "1", and "12" is left as typed.
        if (currentValue > 340) {
            edit.setText("340");
        } else if (currentValue < 1) {
            edit.setText("1");
        }
    }

    /**
     * Fills the DefaultDialogActivity frame with this dialog's title and layout. onCreate looks up
     * every view only after super.onCreate returns, so this layout must already be in
     * contentContainer by then.
     */
    @Override
    public void setupContent() {
        this.titleView.setText(R.string.sprayer_specific_configuration_activity_title_text);
        contentContainer.addView(View.inflate(this, R.layout.fragment_sprayer_specific_configuration, null));
    }

    /**
     * Attached to the section-count field in modes 5 and 6. It validates only when focus leaves,
     * so the field may hold any text while being edited, and confirm validates again in case focus
     * never left.
     */
    public View.OnFocusChangeListener focusValidator = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                validateSectionNumber(v);
            }
        }
    };
}
