/*
 * Shows a developer dialog for editing the auto-steering configuration (an AutoSteeringConfig from
 * UserSettingsSingleton) plus six related values held directly on that singleton. onCreate fetches
 * the config, closes at once when it is null, and otherwise binds every checkbox and text field to
 * one value, formatting numbers in the US locale. The save button's listener reads every widget
 * back, parsing text through readFloat, and writes the values onto the same config object. It then
 * persists the config, sends it to the device, broadcasts a configuration-changed intent and
 * closes. setupContent supplies the dialog title and inflates the layout whose ids the lookups in
 * onCreate depend on.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Locale;

import unnamed.AutoSteeringConfig;

/**
 * Dialog activity whose widgets mirror the fields of one AutoSteeringConfig instance. The object
 * held in settings is only written inside the save listener, so leaving the dialog without
 * pressing save changes nothing on it.
 */
public class AutoSteeringDevConfigActivity extends DefaultDialogActivity {

    /**
     * Log tag passed to FileLog by both the null-config warning and readFloat's parse errors.
     */
    public static final String TAG = AutoSteeringDevConfigActivity.class.getSimpleName();

    /**
     * Text inputs, each bound in onCreate to one layout id and one numeric setting, and read back
     * through readFloat on save. Settings stored as integers are cast with (int) after parsing,
     * while the rest are stored as floats.
     */
    public EditText defaultAheadDistanceEdit, motorMaxNormSpeedEdit, wheelAngleAutoOffsetThresholdEdit, yawMinSpeedEdit, yawWheelAngleMultiplierEdit,
            sensitiveDistanceEdit, sensitiveCalculationPauseEdit, sensitiveDeviationThresholdEdit, sensitiveWheelAngleMaxDifferenceEdit, sensitiveWheelAngleAvgThresholdEdit,
            mediumDistanceEdit, mediumCalculationPauseEdit, mediumDeviationThresholdEdit, mediumWheelAngleMaxDifferenceEdit, mediumWheelAngleAvgThresholdEdit,
            extremeDistanceEdit, extremeCalculationPauseEdit, extremeDeviationThresholdEdit, extremeWheelAngleMaxDifferenceEdit, extremeWheelAngleAvgThresholdEdit,
            veryExtremeDistanceEdit, veryExtremeCalculationPauseEdit, veryExtremeDeviationThresholdEdit, veryExtremeWheelAngleMaxDifferenceEdit, veryExtremeWheelAngleAvgThresholdEdit,
            yawSmoothingFactorEdit, yawExtremeAngleDeviationEdit, yawMediumAngleDeviationEdit, yawMediumTimeoutEdit, yawStabilityWindowEdit, yawExtremeTimeoutEdit, yawSafetyOffsetThresholdEdit,
            tiltSyncTimeEdit, steeringRateLimitEdit,
            kalmanSampleLengthEdit, kalmanDeviationThresholdEdit, kalmanSmallCorrectionEdit, kalmanStrongCorrectionEdit, kalmanPauseEdit, kalmanRollEdit, kalmanProcessEdit,
            headingMatcherAngleThresholdEdit, headingMatcherDistanceThresholdEdit, headingMatcherRangeMultiplierEdit, headingMatcherAngleMultiplierEdit, headingMatcherNullMatchThresholdEdit,
            approximateDistanceThresholdEdit, approximateDeviationThresholdEdit, sensitiveOffsetterDistanceThresholdEdit, sensitiveOffsetterDeviationThresholdEdit,
            extraSensitiveDistanceThresholdEdit, extraSensitiveDeviationThresholdEdit, minFixedAheadEdit, maxFixedAheadEdit;
    /**
     * Checkboxes for the boolean settings; each is initialised from its flag in onCreate and
     * copied back with isChecked() on save.
     */
    public CheckBox enabledCheckBox, testGraphicCheckBox, developerSettingsCheckBox, calibrationCorrectedAnglesCheckBox, yawOffsetCheckBox, reverseMovementDetectionCheckBox,
            debugTestGraphicCheckBox, yawToastsCheckBox, yawOffsetWhileSkiddingCheckBox, manualYawOffsetCheckBox, antennaVerticalOffsetCheckBox, autoHeadingCheckBox,
            skidCompensationCheckBox, legacyPcanMethodCheckBox, kalmanEnabledCheckBox, invertWheelAngleSensorCheckBox, experimentalSteeringCheckBox, legacySteeringCheckBox;

    /**
     * The only control that writes anything; its listener performs the whole read, save, send and
     * broadcast sequence.
     */
    public Button saveButton;

    /**
     * Null until onCreate resolves it, and the listeners dereference it freely because they are
     * only attached after the null check has passed.
     */
    public AutoSteeringConfig settings = null;
    /**
     * These six inputs are not backed by AutoSteeringConfig fields but by getter/setter pairs on
     * UserSettingsSingleton, so they are saved through those setters rather than through
     * saveAutosteeringConfig.
     */
    public EditText manualOffsetStepAngleEdit, inertialRefAnglePerMinEdit, manualOffsetIncreaseLimitEdit, imuGyroXOffsetEdit, imuGyroYOffsetEdit, imuGyroZOffsetEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later widget binding and the save listener work on this one object reference.
        settings = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        if (settings != null) {
            settings.toReportString();
        } else {
            // A null config leaves nothing to edit, so the dialog logs a warning and closes.
            FileLog.w(TAG, "AutoSteeringConfiguration is null!");
            finish();
            // finish() does not stop the rest of onCreate from running, and every following line
            // dereferences settings, so the return is needed to avoid a NullPointerException.
            return;
        }

        enabledCheckBox = findViewById(R.id.dev_autosteering_enablement_checkbox);
        enabledCheckBox.setChecked(settings.isControlEnabled);

        defaultAheadDistanceEdit = findViewById(R.id.dev_autosteering_default_ahead_edit);
        // Locale.US forces a dot as the decimal separator regardless of device locale; with "%.1f"
        // a stored 12.34 is shown as "12.3", and pressing save without editing writes 12.3 back.
        defaultAheadDistanceEdit.setText(String.format(Locale.US, "%.1f", settings.defaultAheadDistanceInMeter));

        testGraphicCheckBox = findViewById(R.id.dev_autosteering_show_test_graphic_on_map_checkbox);
        testGraphicCheckBox.setChecked(settings.isTestGraphicEnabled);

        debugTestGraphicCheckBox = findViewById(R.id.dev_autosteering_show_debug_test_graphic_on_map_checkbox);
        debugTestGraphicCheckBox.setChecked(settings.isDebugTestGraphicEnabled);

        developerSettingsCheckBox = findViewById(R.id.dev_autosteering_developer_settings_enabled_checkbox);
        developerSettingsCheckBox.setChecked(settings.isDeveloperSettingsEnabled);

        yawOffsetCheckBox = findViewById(R.id.dev_autosteering_enable_yaw_offset_checkbox);
        yawOffsetCheckBox.setChecked(settings.yawOffsetEnabled);

        yawOffsetWhileSkiddingCheckBox = findViewById(R.id.dev_autosteering_yaw_offset_while_skidding_checkbox);
        yawOffsetWhileSkiddingCheckBox.setChecked(settings.yawOffsetWhileSkiddingEnabled);

        invertWheelAngleSensorCheckBox = findViewById(R.id.dev_autosteering_invert_wheel_angle_sensor_checkbox);
        invertWheelAngleSensorCheckBox.setChecked(settings.invertWheelAngleSensor);

        reverseMovementDetectionCheckBox = findViewById(R.id.dev_autosteering_enable_reverse_move_detector);
        reverseMovementDetectionCheckBox.setChecked(settings.isReversMovementDetectionEnabled);

        calibrationCorrectedAnglesCheckBox = findViewById(R.id.dev_autosteering_use_wheel_angle_calibration_corrected_angles);
        calibrationCorrectedAnglesCheckBox.setChecked(settings.useCalibrationCorrectedAngles);

        wheelAngleAutoOffsetThresholdEdit = findViewById(R.id.dev_autosteering_wheel_angle_sensor_auto_offset_threshold);
        // Two-decimal display means a stored threshold such as 0.004 appears as "0.00" and is
        // saved back as 0 if the user saves without retyping it.
        wheelAngleAutoOffsetThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.wheelAngleSensorAutoOffsetThreshold));

        motorMaxNormSpeedEdit = findViewById(R.id.dev_autosteering_motor_auto_speed_set_max_limit_select);
        // Shown with String.valueOf but parsed back through readFloat and truncated with (int), so
        // typing "7.9" saves 7 and "-2.7" saves -2.
        motorMaxNormSpeedEdit.setText(String.valueOf(settings.motorMaxNormSpeed));

        manualYawOffsetCheckBox = findViewById(R.id.dev_autosteering_enable_manual_yaw_offset_checkbox);
        manualYawOffsetCheckBox.setChecked(settings.manualYawOffsetEnabled);

        yawMinSpeedEdit = findViewById(R.id.dev_autosteering_yaw_min_speed_select);
        yawMinSpeedEdit.setText(String.format(Locale.US, "%.2f", settings.yawMinSpeedInKmPh));

        yawWheelAngleMultiplierEdit = findViewById(R.id.dev_autosteering_yaw_wheel_multiplier_select);
        yawWheelAngleMultiplierEdit.setText(String.format(Locale.US, "%.2f", settings.yawWheelAngleMultiplier));

        yawToastsCheckBox = findViewById(R.id.dev_autosteering_yaw_calculation_problem_toasts_enabled_checkbox);
        yawToastsCheckBox.setChecked(settings.yawToastsEnabled);

        yawExtremeAngleDeviationEdit = findViewById(R.id.dev_autosteering_extreme_deviation_angle_threshold_select);
        // The yaw deviation thresholds and timeouts below are shown without formatting and read
        // back with an (int) cast, except yawSafetyOffsetThreshold, which is stored as a float.
        yawExtremeAngleDeviationEdit.setText(String.valueOf(settings.yawExtremeAngleDeviationThreshold));

        yawMediumAngleDeviationEdit = findViewById(R.id.dev_autosteering_yaw_medium_names_deviation_threshold_select);
        yawMediumAngleDeviationEdit.setText(String.valueOf(settings.yawMediumAngleDeviationThreshold));

        yawMediumTimeoutEdit = findViewById(R.id.dev_autosteering_yaw_medium_disabling_timeout_select);
        yawMediumTimeoutEdit.setText(String.valueOf(settings.yawMediumTimeoutInSec));

        yawStabilityWindowEdit = findViewById(R.id.dev_autosteering_yaw_correction_timeout_select);
        yawStabilityWindowEdit.setText(String.valueOf(settings.yawStabilityWindow));

        yawExtremeTimeoutEdit = findViewById(R.id.dev_autosteering_yaw_extreme_disabling_timeout_select);
        yawExtremeTimeoutEdit.setText(String.valueOf(settings.yawExtremeTimeoutInSec));

        yawSafetyOffsetThresholdEdit = findViewById(R.id.dev_autosteering_yaw_extreme_double_angle_threshold_select);
        yawSafetyOffsetThresholdEdit.setText(String.valueOf(settings.yawSafetyOffsetThreshold));

        sensitiveDistanceEdit = findViewById(R.id.dev_autosteering_sensitive_postclick_calc_distance_threshold_select);
        // The four groups below (sensitive, medium, extreme, very extreme) each hold the same five
        // values: distance, pause, deviation threshold, maximum wheel-angle difference and average
        // wheel-angle threshold. In each group only the pause is truncated to int on save.
        sensitiveDistanceEdit.setText(String.format(Locale.US, "%.2f", settings.sensitiveDistanceInMeter));

        sensitiveCalculationPauseEdit = findViewById(R.id.dev_autosteering_sensitive_postclick_calc_pause_before_next_uturn_calc_select);
        sensitiveCalculationPauseEdit.setText(String.valueOf(settings.sensitiveCalculationPauseInSec));

        sensitiveDeviationThresholdEdit = findViewById(R.id.dev_autosteering_sensitive_postclick_calc_distance_deviation_threshold_select);
        sensitiveDeviationThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.sensitiveDeviationThresholdInMeter));

        sensitiveWheelAngleMaxDifferenceEdit = findViewById(R.id.dev_autosteering_sensitive_postclick_calc_max_wheel_angle_differential_threshold_select);
        sensitiveWheelAngleMaxDifferenceEdit.setText(String.format(Locale.US, "%.2f", settings.sensitiveWheelAngleMaxDifference));

        sensitiveWheelAngleAvgThresholdEdit = findViewById(R.id.dev_autosteering_sensitive_postclick_calc_avg_wheel_angle_differential_threshold_select);
        sensitiveWheelAngleAvgThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.sensitiveWheelAngleAvgThreshold));

        mediumDistanceEdit = findViewById(R.id.dev_autosteering_primary_postclick_calc_distance_threshold_select);
        mediumDistanceEdit.setText(String.format(Locale.US, "%.2f", settings.mediumDistanceInMeter));

        mediumCalculationPauseEdit = findViewById(R.id.dev_autosteering_primary_postclick_calc_pause_before_next_uturn_calc_select);
        mediumCalculationPauseEdit.setText(String.valueOf(settings.mediumCalculationPauseInSec));

        mediumDeviationThresholdEdit = findViewById(R.id.dev_autosteering_primary_postclick_calc_distance_deviation_threshold_select);
        mediumDeviationThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.mediumDeviationThresholdInMeter));

        mediumWheelAngleMaxDifferenceEdit = findViewById(R.id.dev_autosteering_primary_postclick_calc_max_wheel_angle_differential_threshold_select);
        mediumWheelAngleMaxDifferenceEdit.setText(String.format(Locale.US, "%.2f", settings.mediumWheelAngleMaxDifference));

        mediumWheelAngleAvgThresholdEdit = findViewById(R.id.dev_autosteering_primary_postclick_calc_avg_wheel_angle_differential_threshold_select);
        mediumWheelAngleAvgThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.mediumWheelAngleAvgThreshold));

        extremeDistanceEdit = findViewById(R.id.dev_autosteering_secondary_postclick_calc_distance_threshold_select);
        extremeDistanceEdit.setText(String.format(Locale.US, "%.2f", settings.extremeDistanceInMeter));

        extremeCalculationPauseEdit = findViewById(R.id.dev_autosteering_secondary_postclick_calc_pause_before_next_uturn_calc_select);
        extremeCalculationPauseEdit.setText(String.valueOf(settings.extremeCalculationPauseInSec));

        extremeDeviationThresholdEdit = findViewById(R.id.dev_autosteering_secondary_postclick_calc_distance_deviation_threshold_select);
        extremeDeviationThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.extremeDeviationThresholdInMeter));

        extremeWheelAngleMaxDifferenceEdit = findViewById(R.id.dev_autosteering_secondary_postclick_calc_max_wheel_angle_differential_threshold_select);
        extremeWheelAngleMaxDifferenceEdit.setText(String.format(Locale.US, "%.2f", settings.extremeWheelAngleMaxDifference));

        extremeWheelAngleAvgThresholdEdit = findViewById(R.id.dev_autosteering_secondary_postclick_calc_avg_wheel_angle_differential_threshold_select);
        extremeWheelAngleAvgThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.extremeWheelAngleAvgThreshold));

        veryExtremeDistanceEdit = findViewById(R.id.dev_autosteering_uturn_postclick_calc_distance_threshold_select);
        veryExtremeDistanceEdit.setText(String.format(Locale.US, "%.2f", settings.veryExtremeDistanceInMeter));

        veryExtremeCalculationPauseEdit = findViewById(R.id.dev_autosteering_uturn_postclick_calc_pause_before_next_uturn_calc_select);
        veryExtremeCalculationPauseEdit.setText(String.valueOf(settings.veryExtremeCalculationPauseInSec));

        veryExtremeDeviationThresholdEdit = findViewById(R.id.dev_autosteering_uturn_postclick_calc_distance_deviation_threshold_select);
        veryExtremeDeviationThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.veryExtremeDeviationThresholdInMeter));

        veryExtremeWheelAngleMaxDifferenceEdit = findViewById(R.id.dev_autosteering_uturn_postclick_calc_max_wheel_angle_differential_threshold_select);
        veryExtremeWheelAngleMaxDifferenceEdit.setText(String.format(Locale.US, "%.2f", settings.veryExtremeWheelAngleMaxDifference));

        veryExtremeWheelAngleAvgThresholdEdit = findViewById(R.id.dev_autosteering_uturn_postclick_calc_avg_wheel_angle_differential_threshold_select);
        veryExtremeWheelAngleAvgThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.veryExtremeWheelAngleAvgThreshold));

        autoHeadingCheckBox = findViewById(R.id.dev_autosteering_enable_auto_heading_detection_checkbox);
        autoHeadingCheckBox.setChecked(settings.autoHeadingEnabled);

        yawSmoothingFactorEdit = findViewById(R.id.dev_autosteering_yaw_smoothing_factor_input_field);
        yawSmoothingFactorEdit.setText(String.format(Locale.US, "%.2f", settings.yawSmoothingFactor));

        antennaVerticalOffsetCheckBox = findViewById(R.id.dev_autosteering_use_antenna_vertical_offset_without_yaw_checkbox);
        antennaVerticalOffsetCheckBox.setChecked(settings.useAntennaVerticalOffsetWithoutYawSensor);

        tiltSyncTimeEdit = findViewById(R.id.dev_autosteering_tilt_sync_time_input_field);
        // tiltSyncTime is truncated to int on save, while steeringRateLimit is stored as a float.
        tiltSyncTimeEdit.setText(String.valueOf(settings.tiltSyncTime));

        steeringRateLimitEdit = findViewById(R.id.input_field_steering_rate_limit);
        steeringRateLimitEdit.setText(String.valueOf(settings.steeringRateLimit));

        skidCompensationCheckBox = findViewById(R.id.dev_autosteering_auto_skid_compensation_enabled_checkbox);
        skidCompensationCheckBox.setChecked(settings.skidCompensationEnabled);

        legacyPcanMethodCheckBox = findViewById(R.id.dev_autosteering_use_old_pcan_method_checkbox);
        legacyPcanMethodCheckBox.setChecked(settings.useLegacyPCANMethod);

        kalmanSmallCorrectionEdit = findViewById(R.id.dev_autosteering_kalman_little_correction_strength_input_field);
        // Kalman correction strengths use three decimals; the roll and process values below use
        // five, so small values such as 0.00001 survive a round trip through the text field.
        kalmanSmallCorrectionEdit.setText(String.format(Locale.US, "%.3f", settings.kalmanSmallCorrection));

        kalmanDeviationThresholdEdit = findViewById(R.id.dev_autosteering_kalman_deviation_threshold_input_field);
        kalmanDeviationThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.kalmanDeviationThreshold));

        kalmanStrongCorrectionEdit = findViewById(R.id.dev_autosteering_kalman_strong_correction_strength_input_field);
        kalmanStrongCorrectionEdit.setText(String.format(Locale.US, "%.3f", settings.kalmanStrongCorrection));

        kalmanPauseEdit = findViewById(R.id.dev_autosteering_kalman_pause_between_recalculation_input_field);
        // Shown with String.valueOf but, unlike the other pause settings, stored back as a float
        // without an int cast.
        kalmanPauseEdit.setText(String.valueOf(settings.kalmanPauseInSec));

        kalmanSampleLengthEdit = findViewById(R.id.dev_autosteering_kalman_stack_sample_length_input_field);
        kalmanSampleLengthEdit.setText(String.format(Locale.US, "%.2f", settings.kalmanSampleLength));

        kalmanEnabledCheckBox = findViewById(R.id.dev_autosteering_kalman_enabled_checkbox);
        kalmanEnabledCheckBox.setChecked(settings.kalmanEnabled);

        kalmanRollEdit = findViewById(R.id.dev_autosteering_kalman_roll_input_field);
        kalmanRollEdit.setText(String.format(Locale.US, "%.5f", settings.kalmanRoll));

        kalmanProcessEdit = findViewById(R.id.dev_autosteering_kalman_process_noise_input_field);
        kalmanProcessEdit.setText(String.format(Locale.US, "%.5f", settings.kalmanProcess));

        headingMatcherAngleThresholdEdit = findViewById(R.id.dev_autosteering_heading_matcher_angle_threshold_field);
        headingMatcherAngleThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.headingMatcherAngleThreshold));

        headingMatcherDistanceThresholdEdit = findViewById(R.id.dev_autosteering_heading_matcher_distance_threshold_field);
        headingMatcherDistanceThresholdEdit.setText(String.format(Locale.US, "%.3f", settings.headingMatcherDistanceThreshold));

        headingMatcherRangeMultiplierEdit = findViewById(R.id.dev_autosteering_heading_matcher_range_multiplier_field);
        headingMatcherRangeMultiplierEdit.setText(String.format(Locale.US, "%.1f", settings.headingMatcherRangeMultiplier));

        headingMatcherAngleMultiplierEdit = findViewById(R.id.dev_autosteering_heading_matcher_angle_multiplier_field);
        headingMatcherAngleMultiplierEdit.setText(String.format(Locale.US, "%.2f", settings.headingMatcherAngleMultiplier));

        headingMatcherNullMatchThresholdEdit = findViewById(R.id.dev_autosteering_heading_matcher_angle_null_match_threshold_field);
        // The null-match field is bound to headingMatcherAngleNullMakerThreshold, the name the
        // config class uses.
        headingMatcherNullMatchThresholdEdit.setText(String.format(Locale.US, "%.2f", settings.headingMatcherAngleNullMakerThreshold));

        experimentalSteeringCheckBox = findViewById(R.id.use_experimental_steering_flag_checkbox);
        experimentalSteeringCheckBox.setChecked(settings.experimentalSteeringFlag);

        legacySteeringCheckBox = findViewById(R.id.use_legacy_steering_flag_checkbox);
        // Both steering flags are set from the stored values before the listener below is
        // attached, so loading a config with legacy off and experimental on shows both exactly as
        // stored instead of having experimental cleared.
        legacySteeringCheckBox.setChecked(settings.legacySteeringFlag);

        // Unchecking the legacy steering flag also clears the experimental one.
        legacySteeringCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Fires only on changes to the legacy checkbox; checking it leaves the experimental
            // box unchanged, and the experimental box can still be checked independently
            // afterwards.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isOn) {
                if (!isOn) {
                    // Applies to the widget only; the config itself changes when save reads both
                    // checkboxes.
                    experimentalSteeringCheckBox.setChecked(false);
                }
            }
        });

        approximateDistanceThresholdEdit = findViewById(R.id.approval_distance_threshold_field);
        // The distance thresholds in this group use one decimal and the deviation thresholds use
        // three, each pair feeding the matching wans offsetter fields.
        approximateDistanceThresholdEdit.setText(String.format(Locale.US, "%.1f", settings.wansApproximateOffsetterDistanceThreshold));

        approximateDeviationThresholdEdit = findViewById(R.id.approval_deviation_threshold_field);
        approximateDeviationThresholdEdit.setText(String.format(Locale.US, "%.3f", settings.wansApproximateOffsetterDeviationThreshold));

        sensitiveOffsetterDistanceThresholdEdit = findViewById(R.id.low_sensitive_limit_field);
        sensitiveOffsetterDistanceThresholdEdit.setText(String.format(Locale.US, "%.1f", settings.wansSensitiveOffsetterDistanceThreshold));

        sensitiveOffsetterDeviationThresholdEdit = findViewById(R.id.low_sensitivity_angle_deviation_peak_field);
        sensitiveOffsetterDeviationThresholdEdit.setText(String.format(Locale.US, "%.3f", settings.wansSensitiveOffsetterDeviationThreshold));

        extraSensitiveDistanceThresholdEdit = findViewById(R.id.medium_sensitivity_limit_field);
        extraSensitiveDistanceThresholdEdit.setText(String.format(Locale.US, "%.1f", settings.wansExtraSensitiveOffsetterDistanceThreshold));

        extraSensitiveDeviationThresholdEdit = findViewById(R.id.medium_sensitivity_angle_deviation_peak_field);
        extraSensitiveDeviationThresholdEdit.setText(String.format(Locale.US, "%.3f", settings.wansExtraSensitiveOffsetterDeviationThreshold));

        manualOffsetStepAngleEdit = findViewById(R.id.input_field_manual_offset_step_angle);
        // Each of these six values is fetched from UserSettingsSingleton.getInstance() at bind
        // time and written back through the matching setter on save.
        manualOffsetStepAngleEdit.setText(String.format(Locale.US, "%.3f", UserSettingsSingleton.getInstance().getManualOffsetStepAngle()));

        inertialRefAnglePerMinEdit = findViewById(R.id.input_field_inertial_ref_angle_per_min);
        inertialRefAnglePerMinEdit.setText(String.format(Locale.US, "%.3f", UserSettingsSingleton.getInstance().getInertialRefAnglePerMin()));

        manualOffsetIncreaseLimitEdit = findViewById(R.id.input_field_manual_offset_increase_limit);
        manualOffsetIncreaseLimitEdit.setText(String.format(Locale.US, "%.3f", UserSettingsSingleton.getInstance().getManualOffsetIncreaseLimit()));

        imuGyroXOffsetEdit = findViewById(R.id.input_field_imu_gyro_x_offset);
        imuGyroXOffsetEdit.setText(String.format(Locale.US, "%.3f", UserSettingsSingleton.getInstance().getImuGyroXOffset()));

        imuGyroYOffsetEdit = findViewById(R.id.input_field_imu_gyro_y_offset);
        imuGyroYOffsetEdit.setText(String.format(Locale.US, "%.3f", UserSettingsSingleton.getInstance().getImuGyroYOffset()));

        imuGyroZOffsetEdit = findViewById(R.id.input_field_imu_gyro_z_offset);
        imuGyroZOffsetEdit.setText(String.format(Locale.US, "%.3f", UserSettingsSingleton.getInstance().getImuGyroZOffset()));

        minFixedAheadEdit = findViewById(R.id.input_field_fixed_ahead_min);
        // Minimum and maximum fixed ahead distances are stored exactly as typed after parsing,
        // each on its own.
        minFixedAheadEdit.setText(String.format(Locale.US, "%.1f", settings.minFixedAhead));

        maxFixedAheadEdit = findViewById(R.id.input_field_fixed_ahead_max);
        maxFixedAheadEdit.setText(String.format(Locale.US, "%.1f", settings.maxFixedAhead));

        saveButton = findViewById(R.id.dev_autosteering_settings_save_button);
        // The save sequence runs in a fixed order: copy every widget into settings, push the six
        // singleton-backed values, persist the config, send it to the device, broadcast the change
        // and close.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checkbox states are copied directly; booleans need no parsing, so they cannot
                // fail like the text fields.
                settings.isControlEnabled = enabledCheckBox.isChecked();
                settings.isTestGraphicEnabled = testGraphicCheckBox.isChecked();
                settings.isDeveloperSettingsEnabled = developerSettingsCheckBox.isChecked();
                settings.useCalibrationCorrectedAngles = calibrationCorrectedAnglesCheckBox.isChecked();
                settings.yawOffsetEnabled = yawOffsetCheckBox.isChecked();
                settings.yawOffsetWhileSkiddingEnabled = yawOffsetWhileSkiddingCheckBox.isChecked();
                settings.isReversMovementDetectionEnabled = reverseMovementDetectionCheckBox.isChecked();
                settings.isDebugTestGraphicEnabled = debugTestGraphicCheckBox.isChecked();
                settings.manualYawOffsetEnabled = manualYawOffsetCheckBox.isChecked();
                settings.useAntennaVerticalOffsetWithoutYawSensor = antennaVerticalOffsetCheckBox.isChecked();
                settings.autoHeadingEnabled = autoHeadingCheckBox.isChecked();
                settings.skidCompensationEnabled = skidCompensationCheckBox.isChecked();

                // readFloat yields 0 for an empty or unparseable field, so clearing an input and
                // saving stores 0 rather than keeping the previous value.
                settings.defaultAheadDistanceInMeter = readFloat(defaultAheadDistanceEdit);

                settings.wheelAngleSensorAutoOffsetThreshold = readFloat(wheelAngleAutoOffsetThresholdEdit);

                // Java's float-to-int narrowing truncates toward zero, clamps values beyond the
                // int range to Integer.MAX_VALUE or MIN_VALUE, and turns NaN into 0.
                settings.motorMaxNormSpeed = (int) readFloat(motorMaxNormSpeedEdit);

                settings.invertWheelAngleSensor = invertWheelAngleSensorCheckBox.isChecked();

                settings.yawWheelAngleMultiplier = readFloat(yawWheelAngleMultiplierEdit);

                settings.yawMinSpeedInKmPh = readFloat(yawMinSpeedEdit);

                // Typing "15.8" here stores 15, because the parsed float is truncated rather than
                // rounded.
                settings.yawExtremeAngleDeviationThreshold = (int) readFloat(yawExtremeAngleDeviationEdit);

                settings.yawMediumAngleDeviationThreshold = (int) readFloat(yawMediumAngleDeviationEdit);

                settings.yawMediumTimeoutInSec = (int) readFloat(yawMediumTimeoutEdit);

                settings.yawStabilityWindow = (int) readFloat(yawStabilityWindowEdit);

                settings.yawExtremeTimeoutInSec = (int) readFloat(yawExtremeTimeoutEdit);

                settings.yawSafetyOffsetThreshold = readFloat(yawSafetyOffsetThresholdEdit);

                settings.yawToastsEnabled = yawToastsCheckBox.isChecked();

                settings.sensitiveDistanceInMeter = readFloat(sensitiveDistanceEdit);

                settings.sensitiveCalculationPauseInSec = (int) readFloat(sensitiveCalculationPauseEdit);

                settings.sensitiveDeviationThresholdInMeter = readFloat(sensitiveDeviationThresholdEdit);

                settings.sensitiveWheelAngleMaxDifference = readFloat(sensitiveWheelAngleMaxDifferenceEdit);

                settings.sensitiveWheelAngleAvgThreshold = readFloat(sensitiveWheelAngleAvgThresholdEdit);

                settings.mediumDistanceInMeter = readFloat(mediumDistanceEdit);

                settings.mediumCalculationPauseInSec = (int) readFloat(mediumCalculationPauseEdit);

                settings.mediumDeviationThresholdInMeter = readFloat(mediumDeviationThresholdEdit);

                settings.mediumWheelAngleMaxDifference = readFloat(mediumWheelAngleMaxDifferenceEdit);

                settings.mediumWheelAngleAvgThreshold = readFloat(mediumWheelAngleAvgThresholdEdit);

                settings.extremeDistanceInMeter = readFloat(extremeDistanceEdit);

                settings.extremeCalculationPauseInSec = (int) readFloat(extremeCalculationPauseEdit);

                settings.extremeDeviationThresholdInMeter = readFloat(extremeDeviationThresholdEdit);

                settings.extremeWheelAngleMaxDifference = readFloat(extremeWheelAngleMaxDifferenceEdit);

                settings.extremeWheelAngleAvgThreshold = readFloat(extremeWheelAngleAvgThresholdEdit);

                settings.veryExtremeDistanceInMeter = readFloat(veryExtremeDistanceEdit);

                settings.veryExtremeCalculationPauseInSec = (int) readFloat(veryExtremeCalculationPauseEdit);

                settings.veryExtremeDeviationThresholdInMeter = readFloat(veryExtremeDeviationThresholdEdit);

                settings.veryExtremeWheelAngleMaxDifference = readFloat(veryExtremeWheelAngleMaxDifferenceEdit);

                settings.veryExtremeWheelAngleAvgThreshold = readFloat(veryExtremeWheelAngleAvgThresholdEdit);

                settings.kalmanSampleLength = readFloat(kalmanSampleLengthEdit);

                settings.kalmanDeviationThreshold = readFloat(kalmanDeviationThresholdEdit);

                settings.kalmanSmallCorrection = readFloat(kalmanSmallCorrectionEdit);

                settings.kalmanStrongCorrection = readFloat(kalmanStrongCorrectionEdit);

                // No int cast here, so fractional pauses such as "1.5" are kept as 1.5.
                settings.kalmanPauseInSec = readFloat(kalmanPauseEdit);

                settings.tiltSyncTime = (int) readFloat(tiltSyncTimeEdit);

                settings.yawSmoothingFactor = readFloat(yawSmoothingFactorEdit);

                settings.steeringRateLimit = readFloat(steeringRateLimitEdit);

                settings.kalmanEnabled = kalmanEnabledCheckBox.isChecked();

                settings.kalmanRoll = readFloat(kalmanRollEdit);

                settings.kalmanProcess = readFloat(kalmanProcessEdit);

                settings.headingMatcherAngleThreshold = readFloat(headingMatcherAngleThresholdEdit);

                settings.headingMatcherDistanceThreshold = readFloat(headingMatcherDistanceThresholdEdit);

                settings.headingMatcherRangeMultiplier = readFloat(headingMatcherRangeMultiplierEdit);

                settings.headingMatcherAngleMultiplier = readFloat(headingMatcherAngleMultiplierEdit);

                settings.headingMatcherAngleNullMakerThreshold = readFloat(headingMatcherNullMatchThresholdEdit);

                // Read after any user interaction, so if legacy was unchecked during the session
                // the listener has already cleared the experimental box and both flags are saved
                // false.
                settings.legacySteeringFlag = legacySteeringCheckBox.isChecked();

                settings.experimentalSteeringFlag = experimentalSteeringCheckBox.isChecked();

                settings.wansApproximateOffsetterDistanceThreshold = readFloat(approximateDistanceThresholdEdit);

                settings.wansApproximateOffsetterDeviationThreshold = readFloat(approximateDeviationThresholdEdit);

                settings.wansSensitiveOffsetterDistanceThreshold = readFloat(sensitiveOffsetterDistanceThresholdEdit);

                settings.wansSensitiveOffsetterDeviationThreshold = readFloat(sensitiveOffsetterDeviationThresholdEdit);

                settings.wansExtraSensitiveOffsetterDistanceThreshold = readFloat(extraSensitiveDistanceThresholdEdit);

                settings.wansExtraSensitiveOffsetterDeviationThreshold = readFloat(extraSensitiveDeviationThresholdEdit);

                settings.useLegacyPCANMethod = legacyPcanMethodCheckBox.isChecked();

                settings.minFixedAhead = readFloat(minFixedAheadEdit);

                settings.maxFixedAhead = readFloat(maxFixedAheadEdit);

                // Each call fetches the singleton again; these setters run before
                // saveAutosteeringConfig, so all values are updated before the config is
                // persisted.
                UserSettingsSingleton.getInstance().setManualOffsetStepAngle(readFloat(manualOffsetStepAngleEdit));

                UserSettingsSingleton.getInstance().setInertialRefAnglePerMin(readFloat(inertialRefAnglePerMinEdit));

                UserSettingsSingleton.getInstance().setManualOffsetIncreaseLimit(readFloat(manualOffsetIncreaseLimitEdit));

                UserSettingsSingleton.getInstance().setImuGyroXOffset(readFloat(imuGyroXOffsetEdit));

                UserSettingsSingleton.getInstance().setImuGyroYOffset(readFloat(imuGyroYOffsetEdit));

                UserSettingsSingleton.getInstance().setImuGyroZOffset(readFloat(imuGyroZOffsetEdit));

                // Persists the mutated config object after every field has been copied from the
                // widgets.
                UserSettingsSingleton.getInstance().saveAutosteeringConfig(settings);

                // Sends the config after it has been persisted, so both the device and storage
                // receive the same values.
                settings.sendConfigToDevice();

                // The broadcast goes out only after saving and sending, so receivers that read the
                // config see the updated fields.
                Intent configurationChangedIntent = IntentFilters.CONFIGURATION_CHANGED_INTENT.createIntent();
                // LocalBroadcastManager delivers only inside this app process, to receivers
                // registered for this intent's filter.
                LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(configurationChangedIntent);

                settings.toReportString();
                // Inside the anonymous listener, a bare this would mean the listener, so the outer
                // activity is named explicitly to close the dialog.
                AutoSteeringDevConfigActivity.this.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only delegates to the superclass; the activity holds no resources of its own to release.
        super.onDestroy();
    }

    @Override
    public void setupContent() {
        // titleView and contentContainer come from DefaultDialogActivity; the layout inflated here
        // supplies every id that onCreate looks up with findViewById.
        titleView.setText(R.string.autosteering_developer_settings);
        // Inflated with no parent and then added to the container, so this container is where the
        // layout ends up.
        contentContainer.addView(View.inflate(this, R.layout.activity_autosteering_dev_settings, null));
    }

    // Parses the field as a float, accepting a comma as decimal separator; returns 0 when empty or invalid.
    public final float readFloat(EditText editText) {
        // Starting at 0 is what an empty or invalid field returns, since a failed parse leaves it
        // unchanged.
        float result = 0;
        // Empty text skips parsing entirely and returns 0 without logging; only non-empty, invalid
        // text reaches the error log.
        if (editText.getText() != null && !editText.getText().toString().isEmpty()) {
            try {
                String number = editText.getText().toString();
                // Only the first comma is replaced: "2,5" becomes "2.5" and parses as 2.5, but
                // "1,234,5" becomes "1.234,5", fails to parse, and yields 0.
                if (number.contains(",")) {
                    number = number.replaceFirst(",", ".");
                }
                // Float.parseFloat ignores surrounding whitespace and also accepts forms such as
                // "1e3", "NaN" and "Infinity", which are stored as parsed.
                result = Float.parseFloat(number);
            } catch (NumberFormatException e) {
                // Logs the original field text, before comma replacement, and then falls through
                // to return 0.
                FileLog.e(TAG, "String-Double cast exception. String was: " + editText.getText());
                e.printStackTrace();
            }
        }
        // The caller cannot tell a parsed 0 from a failed parse; both come back as 0.
        return result;
    }
}
