/*
 * Guides the user through a two-sample tilt calibration: the start row, then the sample 1 row,
 * then the sample 2 row become active in turn. Each sample button copies the latest raw reading
 * delivered by tiltReceiver. After the second sample the offset is computed, and Save writes it
 * into user settings as floats. Readings arrive as local broadcasts matched by the tilt message
 * filter, registered in onCreate and unregistered in onDestroy; an invalid reading resets the
 * procedure. onCreate also starts LocationProviderService if needed and, unless the GPS source is
 * the node source, shows an alert that closes the activity.
 */
package hu.ralnovik.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Locale;

import unnamed.AlertDialogWrapper;
import unnamed.AutosteeringSyncHelper;

/**
 * Takes two tilt sensor samples, calculates the offset value to be added
 * to the raw sensor readings and stores it into the user settings.
 *
 */
public class TiltCalibrationActivity extends DefaultDialogActivity {

    public static final String TAG = TiltCalibrationActivity.class.getSimpleName();

    // Latest tilt readings
    public double rawTiltX;
    public double rawTiltY;

    // Latest sample values
    public double sample1X;
    public double sample1Y;
    public double sample2X;
    public double sample2Y;

    // Calibrated values
    public double calibratedX;
    public double calibratedY;

    // Calculated offset biases
    public double offsetX;
    public double offsetY;

    // UI elements
    public Button startButton;
    public Button sample1Button;
    public Button sample2Button;
    public Button saveButton;
    public Button cancelButton;
    public TextView calibratedXView;
    public TextView calibratedYView;
    public TextView hintView;

    /**
     * Whether a broadcast has arrived since the activity started or since the last invalid
     * reading; the first one hides the hint and unlocks the start row.
     */
    public boolean hasSample = false;

    @Override
    public void setupContent() {
        titleView.setText(R.string.title_calibrate_tilt);
        contentContainer.addView(View.inflate(this, R.layout.activity_tilt_calibration, null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        calibratedXView = (TextView) findViewById(R.id.calibratedXView);
        calibratedYView = (TextView) findViewById(R.id.calibratedYView);
        // Zero offsets make the live display show raw values until a calibration is computed.
        offsetX = 0;
        offsetY = 0;

        hintView = (TextView)findViewById(R.id.hintView);

        startButton = (Button) findViewById(R.id.startButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start only moves the active row to sample 1; it captures nothing.
                setRowActive(R.id.activeRowStart, false);
                setRowActive(R.id.activeRowSample1, true);
                setRowActive(R.id.activeRowSample2, false);
            }
        });

        sample1Button = (Button) findViewById(R.id.sample1Button);
        sample1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes whatever reading the receiver stored last, not a fresh sensor read.
                sample1X = rawTiltX;
                sample1Y = rawTiltY;

                setRowActive(R.id.activeRowStart, false);
                setRowActive(R.id.activeRowSample1, false);
                setRowActive(R.id.activeRowSample2, true);
            }
        });

        sample2Button = (Button) findViewById(R.id.sample2Button);
        sample2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sample2X = rawTiltX;
                sample2Y = rawTiltY;

                // Offset is the negated mean of the two samples
                offsetX = -(sample1X + sample2X) / 2;
                offsetY = -(sample1Y + sample2Y) / 2;

                setRowActive(R.id.activeRowStart, false);
                setRowActive(R.id.activeRowSample1, false);
                setRowActive(R.id.activeRowSample2, false);
                // Save becomes usable only here, after both samples exist.
                saveButton.setEnabled(true);
                saveButton.setAlpha(1.0f);

                FileLog.i(TAG, "TiltOffset X - sample1: " + sample1X + ", sample2: " + sample2X + ", offset: " + offsetX);
                FileLog.i(TAG, "TiltOffset Y - sample1: " + sample1Y + ", sample2: " + sample2Y + ", offset: " + offsetY);
            }
        });

        saveButton = (Button) findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offsets are narrowed from double to float for storage.
                UserSettingsSingleton.getInstance().setTiltOffsetX((float)offsetX);
                UserSettingsSingleton.getInstance().setTiltOffsetY((float)offsetY);

                finish();
            }
        });
        // Save starts disabled and dimmed to the same 0.4 alpha used for inactive rows.
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.4f);

        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registered only after every view the receiver touches has been assigned.
        LocalBroadcastManager.getInstance(this).registerReceiver(tiltReceiver, IntentFilters.TILT_MESSAGE.getFilter());

        // Ensure that communication is established
        if (!LocationProviderService.getInstance(getBaseContext()).isRunning()) {
            LocationProviderService.getInstance(getBaseContext()).start();
        }

        // The sync helper is started only for the node GPS source; any other source gets an alert
        // whose OK closes the activity.
        if(UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
            final AutosteeringSyncHelper helper = new AutosteeringSyncHelper();
            helper.start(TiltCalibrationActivity.this);
        }
        else {
            // Notify user to re-check settings.
            AlertDialogWrapper alert = new AlertDialogWrapper(this,
                    getResources().getString(R.string.locationServiceNotSet),
                    getResources().getString(R.string.alertOk), "");
            alert.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    TiltCalibrationActivity.this.finish();
                }
            });
            alert.show();
        }

        // All rows start inactive; the first broadcast enables the start row.
        setRowActive(R.id.activeRowStart, false);
        setRowActive(R.id.activeRowSample1, false);
        setRowActive(R.id.activeRowSample2, false);

    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tiltReceiver);
        super.onDestroy();
    }

    /**
     * Enables/disables the row and changes it's appearance based on the flag.
     * @param rowId id of the table row
     * @param active whether the row is enabled
     */
    public final void setRowActive(int rowId, boolean active) {
        // Only the row and its direct children are toggled, and the 0.4 alpha marks a row as
        // inactive.
        TableRow row = ((TableRow) findViewById(rowId));
        row.setAlpha(active? 1.0f : 0.4f);
        row.setEnabled(active);
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setEnabled(active);
        }
    }

    // broadcast
    public BroadcastReceiver tiltReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!hasSample) {
                hasSample = true;
                hintView.setVisibility(View.GONE);
                setRowActive(R.id.activeRowStart, true);
            }

            // A missing extra yields -1001. The check below treats any value at or below -999 as a
            // failed reading.
            rawTiltX = intent.getDoubleExtra("TILT_X_RAW", -1001);
            rawTiltY = intent.getDoubleExtra("TILT_Y_RAW", -1001);

            if (rawTiltX > -999 && rawTiltY > -999) {
                calibratedX = rawTiltX + offsetX;
                calibratedY = rawTiltY + offsetY;

                // Locale.US keeps a dot as the decimal separator, so the values always show two
                // decimals such as "-0.50".
                calibratedXView.setText(String.format(Locale.US, "%.2f", calibratedX));
                calibratedYView.setText(String.format(Locale.US, "%.2f", calibratedY));
            }
            else {
                // Apparently reading the sensor output has failed for some reason.
                // Notify the user and reset all calibration routines.
                hasSample = false;
                // The offsets go back to zero and Save is locked again, so the user must restart
                // from the start row once valid readings return.
                offsetX = 0;
                offsetY = 0;
                saveButton.setEnabled(false);
                saveButton.setAlpha(0.4f);
                hintView.setVisibility(View.VISIBLE);
                setRowActive(R.id.activeRowStart, false);
                setRowActive(R.id.activeRowSample1, false);
                setRowActive(R.id.activeRowSample2, false);
                calibratedXView.setText("-");
                calibratedYView.setText("-");
            }
        }
    };

}
