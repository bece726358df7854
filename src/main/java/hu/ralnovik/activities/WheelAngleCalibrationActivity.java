/*
 * Guides the user through a five-step steering-wheel angle calibration and stores the measured
 * limits in the autosteering settings. Each step is a table row with a button. Pressing a button
 * dims its row, lights the next row and enables only the next button, so the steps run in a fixed
 * order: offset, confirm offset, record positive angle, record negative angle, start calibration.
 * A local broadcast receiver keeps currentWheelAngle updated from incoming messages, and the angle
 * buttons copy that live value. Once the calibration has run, saving derives correction rates from
 * the measured and previously stored angles and writes the config back.
 */
package hu.ralnovik.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.ASTMessage;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Locale;

import unnamed.AlertDialogWrapper;
import unnamed.AutoSteeringConfig;
import unnamed.AutosteeringSyncHelper;

public class WheelAngleCalibrationActivity extends AppCompatActivity {

    /**
     * Both start as the stored min and max turning angles, set in onCreate. Pressing the negative
     * or positive button overwrites them with the live wheel angle, and applyCalibration reads
     * them.
     */
    public double negativeAngle = 0, positiveAngle = 0;
    /**
     * Holds the latest angle from an RA message. It stays 0 until the first message arrives, so
     * pressing an angle button before then records 0.
     */
    public double currentWheelAngle = 0;
    public Button negativeAngleButton, positiveAngleButton;
    public Button offsetButton, confirmOffsetButton, startCalibrationButton;
    public Button saveButton, cancelButton;
    public ProgressDialog progressDialog;
    /**
     * Read from the settings singleton in onCreate. applyCalibration updates its angle and
     * correction fields and then saves it.
     */
    public AutoSteeringConfig calibrationSettings;
    public String logTag = "WheelAngleCalibrationActivity";
    /**
     * Created on the UI thread in onCreate, so the delayed end-of-calibration task runs on the UI
     * thread. onDestroy clears its pending tasks.
     */
    private final Handler calibrationHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wheel_angle_calibration_activity);

        progressDialog = new ProgressDialog(this, 4);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        TextView header = findViewById(R.id.calibration_activity_header);
        header.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));

        saveButton = findViewById(R.id.save_wheel_angle_calibration_results_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This button can only be pressed after the delayed task started by the
                // calibration button has enabled it.
                applyCalibration();
                finish();
            }
        });
        cancelButton = findViewById(R.id.cancel_activity_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        offsetButton = findViewById(R.id.offset_btn);
        offsetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRowEnabled(R.id.calibration_step_0, false);
                setRowEnabled(R.id.calibration_step_1, true);
                // Stall stays off for the whole calibration. It is restored from the settings when
                // the calibration timer ends, or in onDestroy if the activity closes part-way
                // through.
                ASTMessage.makeSetStallEnabled(false).send();
                ASTMessage.makeOffset().send();
                offsetButton.setEnabled(false);
                confirmOffsetButton.setEnabled(true);
            }
        });

        confirmOffsetButton = findViewById(R.id.confirm_offset_btn);
        confirmOffsetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming only advances the UI and sends no message.
                setRowEnabled(R.id.calibration_step_1, false);
                setRowEnabled(R.id.calibration_step_2, true);
                confirmOffsetButton.setEnabled(false);
                positiveAngleButton.setEnabled(true);
            }
        });

        positiveAngleButton = findViewById(R.id.positive_angle_btn);
        positiveAngleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRowEnabled(R.id.calibration_step_2, false);
                setRowEnabled(R.id.calibration_step_3, true);
                // Captures whatever angle the receiver last reported at the moment of the press.
                positiveAngle = currentWheelAngle;
                ASTMessage.makeSetPositiveWheelAngle(positiveAngle).send();
                positiveAngleButton.setEnabled(false);
                negativeAngleButton.setEnabled(true);
            }
        });

        negativeAngleButton = findViewById(R.id.negative_angle_btn);
        negativeAngleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRowEnabled(R.id.calibration_step_3, false);
                setRowEnabled(R.id.calibration_step_4, true);
                negativeAngleButton.setEnabled(false);
                startCalibrationButton.setEnabled(true);
                negativeAngle = currentWheelAngle;
                ASTMessage.makeSetNegativeWheelAngle(negativeAngle).send();
            }
        });

        startCalibrationButton = findViewById(R.id.start_calibration_btn);
        startCalibrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted before the calibrate message is sent. After 19000 * 6 = 114000 ms (114 s)
                // it hides the progress dialog, unlocks saving and restores the stall setting. No
                // incoming message ends the wait sooner, because the receiver does nothing with
                // ECAL messages.
                calibrationHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressUpdating("", true);
                        setRowEnabled(R.id.calibration_step_4, false);
                        saveButton.setAlpha(1.0f);
                        saveButton.setEnabled(true);
                        startCalibrationButton.setEnabled(false);
                        ASTMessage.makeSetStallEnabled(UserSettingsSingleton.getInstance().getAutosteeringConfig().isStallEnabled).send();
                    }
                }, 19000 * 6);

                ASTMessage calibrate;
                // The legacy PCAN flag in the current settings decides which calibration message
                // variant is sent.
                if (UserSettingsSingleton.getInstance().getAutosteeringConfig().useLegacyPCANMethod)
                    calibrate = ASTMessage.startCalibrationPCAN();
                else
                    calibrate = ASTMessage.startCalibration();

                calibrate.send();
                // Shows a spinner that cannot be cancelled, so it stays up until the delayed task
                // dismisses it.
                progressUpdating(getResources().getString(R.string.calibration_started_wait_message_text), false);
            }
        });

        // Initial state: only step 0 is active, and save is dimmed and disabled, matching the
        // button states set below.
        setRowEnabled(R.id.calibration_step_0, true);
        setRowEnabled(R.id.calibration_step_1, false);
        setRowEnabled(R.id.calibration_step_2, false);
        setRowEnabled(R.id.calibration_step_3, false);
        setRowEnabled(R.id.calibration_step_4, false);
        saveButton.setAlpha(0.4f);
        saveButton.setEnabled(false);

        // Calibration can proceed only with this GPS source. Otherwise an alert explains why and
        // closes the activity once acknowledged. The button states below are set in both cases.
        if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
            new AutosteeringSyncHelper().syncSettings(this);
        } else {
            AlertDialogWrapper alertDialogWrapper = new AlertDialogWrapper(this, getResources().getString(R.string.autosteering_calibration_unable_to_start_message),
                    getResources().getString(R.string.info_notificator_activity_alert_title), "");
            alertDialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    WheelAngleCalibrationActivity.this.finish();
                }
            });
            alertDialogWrapper.show();
        }
        offsetButton.setEnabled(true);
        confirmOffsetButton.setEnabled(false);
        positiveAngleButton.setEnabled(false);
        negativeAngleButton.setEnabled(false);
        startCalibrationButton.setEnabled(false);

        calibrationSettings = UserSettingsSingleton.getInstance().getAutosteeringConfig();

        // Until they are measured, the angle fields hold the stored values, so the log lines below
        // and applyCalibration start from the current config.
        negativeAngle = calibrationSettings.minTurningAngleInDegree;
        positiveAngle = calibrationSettings.maxTurningAngleInDegree;

        FileLog.i(logTag, "Min Turning Angle: " + String.format(Locale.US, "%.4f", calibrationSettings.minTurningAngleInDegree));
        FileLog.i(logTag, "Max Turning Angle: " + String.format(Locale.US, "%.4f", calibrationSettings.maxTurningAngleInDegree));
        FileLog.i(logTag, "Correction rate value for negative angle: " + String.format(Locale.US, "%.4f", calibrationSettings.negativeAngleCorrectionValue));
        FileLog.i(logTag, "Correction rate value for positive angle: " + String.format(Locale.US, "%.4f", calibrationSettings.positiveAngleCorrectionValue));

        // Registered last and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(wheelAngleReceiver, IntentFilters.AST_MESSAGE.getFilter());
    }

    //================================================================================
    // The most important activity lifecycle methods
    //================================================================================

    @Override
    public void onDestroy() {
        FileLog.i(logTag, "onDestroy...");
        // Removing pending callbacks keeps the calibration timer task from touching views or
        // sending messages after the activity is gone.
        calibrationHandler.removeCallbacksAndMessages(null);
        progressDialog.dismiss();
        // If offset is disabled while save is still disabled, the calibration began and stall was
        // switched off, but the timer never finished. The stall setting is therefore restored
        // here.
        if (!offsetButton.isEnabled() && !saveButton.isEnabled()) {
            ASTMessage.makeSetStallEnabled(UserSettingsSingleton.getInstance().getAutosteeringConfig().isStallEnabled).send();
        }
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wheelAngleReceiver);
    }


    public final BroadcastReceiver wheelAngleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message bytes are decoded with the platform default charset.
            String aut = new String(intent.getByteArrayExtra("ASTMSG"));

            // STALL and ECAL messages return without doing anything, and any other prefix falls
            // through with no effect as well.
            if (aut.startsWith("STALL")) {
                return;
            } else if (aut.startsWith("RA,")) {
                try {
                    // Example: "RA,12.5" becomes "12.5". It is parsed and stored through a float
                    // cast, so only float precision is kept.
                    aut = aut.replace("RA,", "");
                    currentWheelAngle = (float) Double.parseDouble(aut);
                } catch (NumberFormatException e) {
                    // malformed angle values are ignored
                }
            } else if (aut.startsWith("ECAL")) {
                return;
            }
        }
    };

    /**
     * Posts to the UI thread so it can be called from any thread. With dismiss true the message is
     * ignored; otherwise the dialog text is set and the dialog shown.
     */
    public void progressUpdating(final String message, final boolean dismiss) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dismiss) {
                    progressDialog.dismiss();
                } else {

                    progressDialog.setMessage(message);
                    progressDialog.show();
                }
            }
        });
    }

    //================================================================================
    // Helper methods
    //================================================================================

    public final void applyCalibration() {
        // Each correction rate is the measured angle divided by the stored one. For example, a
        // stored max of 30.0 and a measured positive angle of 33.0 give 1.1. A stored angle of 0
        // yields an infinite or NaN rate under floating-point division. The new angles then
        // replace the stored ones, so a later run computes rates against this run's measurements.
        double negativeAngleCorrectionRate = negativeAngle / calibrationSettings.minTurningAngleInDegree;
        double positiveAngleCorrectionRate = positiveAngle / calibrationSettings.maxTurningAngleInDegree;

        FileLog.i(logTag, "Measured negative angle (right): " + String.format(Locale.US, "%.4f", negativeAngle));
        FileLog.i(logTag, "Measured positive angle (left): " + String.format(Locale.US, "%.4f", positiveAngle));

        FileLog.i(logTag, "Min Turning Angle: " + String.format(Locale.US, "%.4f", calibrationSettings.minTurningAngleInDegree));
        FileLog.i(logTag, "Max Turning Angle: " + String.format(Locale.US, "%.4f", calibrationSettings.maxTurningAngleInDegree));
        FileLog.i(logTag, "Correction rate value for negative angle: " + String.format(Locale.US, "%.4f", negativeAngleCorrectionRate));
        FileLog.i(logTag, "Correction rate value for positive angle: " + String.format(Locale.US, "%.4f", positiveAngleCorrectionRate));

        // The rates are narrowed to float to fit the config fields.
        calibrationSettings.negativeAngleCorrectionValue = (float) negativeAngleCorrectionRate;
        calibrationSettings.positiveAngleCorrectionValue = (float) positiveAngleCorrectionRate;
        calibrationSettings.minTurningAngleInDegree = negativeAngle;
        calibrationSettings.maxTurningAngleInDegree = positiveAngle;

        UserSettingsSingleton.getInstance().saveAutosteeringConfig(calibrationSettings);
    }

    /**
     * A disabled row is dimmed to 40% opacity. Enabling the row does not enable its button, which
     * is toggled separately.
     */
    public final void setRowEnabled(int viewId, boolean enabled) {
        TableRow row = findViewById(viewId);
        row.setAlpha(enabled ? 1.0f : 0.4f);
        row.setEnabled(enabled);
    }
}
