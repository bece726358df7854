/*
 * Lets the user edit an antenna height offset and two tilt percentages, then saves them to user
 * settings. onCreate reads the stored values, converts the offset into the display unit, and links
 * each seek bar to its text field so that either one updates the other and the xProgress/yProgress
 * fields. Pressing OK checks the offset with isOffsetOutOfRange, saves through saveSettings,
 * restarts the location service if it is running, and closes. saveSettings also derives the fast
 * and smooth filter factors from xProgress.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.AlertDialogWrapper;

public class TiltCompensationConfigActivity extends DefaultDialogActivity {

    public TextView unitLabel;
    public EditText offsetInput;
    public Button okButton;

    public EditText xInput;
    public EditText yInput;

    public SeekBar xSeekBar;
    public SeekBar ySeekBar;

    /**
     * Last filtering percent shown by xSeekBar; the listener keeps it current and saveSettings
     * stores it. The 0 here is replaced from settings in onCreate.
     */
    public int xProgress = 0;
    /**
     * Last reaction-time percent shown by ySeekBar; saveSettings stores it as is and uses it for
     * nothing else.
     */
    public int yProgress = 0;


    public Button calibrateButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        TextView warningTextView = (TextView) findViewById(R.id.warningTextView);
        // Hidden at start; isOffsetOutOfRange shows it only after a rejected OK press.
        warningTextView.setVisibility(View.GONE);

        // 10.0 is the upper limit, in internal units, that isOffsetOutOfRange checks, converted
        // for display. If the conversion returns 10.0, the text is "max. 10.00 " followed by the
        // unit name.
        String maxOffset = "max. " + String.format("%.2f",UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(10.0)) + " " + UnitHandlerSingleton.getInstance(this).getDistanceUnit();
        ((TextView) findViewById(R.id.warningTextView)).setText(maxOffset);

        unitLabel = (TextView)findViewById(R.id.offsetUnitLabel);
        unitLabel.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
        // The stored offset is in internal units, so it is converted before it is shown;
        // readConvertedValue converts back when the value is read.
        double offset = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(UserSettingsSingleton.getInstance().getAntennaHeightOffset());
        offsetInput = (EditText)findViewById(R.id.antennaOffsetInput);
        offsetInput.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/TrebuchetMS/trebuc.ttf"));
        // String.format uses the default locale, so the decimal separator may be a comma;
        // readConvertedValue accepts either.
        offsetInput.setText(String.format("%.2f", offset));
        // Negative numbers can be typed, but isOffsetOutOfRange rejects any value below 0.
        offsetInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        float alpha;
        // The offset can be edited only with this GPS source; with any other source the field is
        // disabled and dimmed to 0.4. OK still saves whatever text the field holds.
        if (UserSettingsSingleton.getInstance().getGpsSource() == GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
            alpha = 1.0f;
            ((ImageView) findViewById(R.id.sizeImageView)).setAlpha(alpha);
            offsetInput.setEnabled(true);
        } else {
            alpha = 0.4f;
            ((ImageView) findViewById(R.id.sizeImageView)).setAlpha(alpha);
            offsetInput.setEnabled(false);
        }

        offsetInput.setAlpha(alpha);
        unitLabel.setAlpha(alpha);

        okButton = (Button)findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the offset is rejected, the field has already been reset to "0.0" and the
                // dialog stays open, so OK must be pressed again.
                if (!isOffsetOutOfRange()) {
                    saveSettings(offsetInput);
                    // The service is stopped and started only if it is already running; a stopped
                    // service stays stopped.
                    if (LocationProviderService.getInstance(TiltCompensationConfigActivity.this.getBaseContext()).isRunning()) {
                        LocationProviderService.getInstance(TiltCompensationConfigActivity.this.getBaseContext()).stop();
                        LocationProviderService.getInstance(TiltCompensationConfigActivity.this.getBaseContext()).start();
                    }

                    TiltCompensationConfigActivity.this.finish();
                }
            }
        });

        // Once navigation has started, OK is hidden, so nothing can be saved from this screen; the
        // alert's button only dismisses the alert.
        if (GlobalStateMachine.getInstance().getState() == AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED)
        {
            okButton.setVisibility(View.INVISIBLE);
            AlertDialogWrapper awugw =  new AlertDialogWrapper(this, getResources().getString(R.string.warning_string), getResources().getString(R.string.navigation_started_warning_message), "");
            awugw.setPositiveListener(new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            awugw.show();
        }

        calibrateButton = (Button)findViewById(R.id.calibrationButton);
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent tiltCalibrationActivityIntent = new Intent(TiltCompensationConfigActivity.this, TiltCalibrationActivity.class);
                startActivity(tiltCalibrationActivityIntent);
            }
        });

        unitLabel.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());


        xInput = (EditText)findViewById(R.id.x_input);
        yInput = (EditText) findViewById(R.id.y_input);

        xSeekBar = (SeekBar)findViewById(R.id.x_slider);
        ySeekBar = (SeekBar)findViewById(R.id.y_slider);

        // Read before the listeners are attached and applied with setProgress afterwards, so
        // onProgressChanged fills the text fields from the stored values.
        xProgress = UserSettingsSingleton.getInstance().getTiltFilteringPercent();
        yProgress = UserSettingsSingleton.getInstance().getTiltReactionTimePercent();

        xSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so changes made in code also update xProgress and the text.
                xProgress = progress;
                xInput.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        ySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                yProgress = progress;
                yInput.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Runs when focus is gained and when it is lost. Text that is not an integer, such as ""
        // or "12.5", is ignored and the bar keeps its value. A number outside the bar's range is
        // clamped by SeekBar, and onProgressChanged then rewrites the field with the clamped
        // value.
        xInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    xSeekBar.setProgress(Integer.valueOf(xInput.getText().toString()));
                } catch (NumberFormatException e) {

                }
            }
        });

        xInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the keyboard's Done action or a hardware Enter key applies the text.
                // Returning false lets the default editor handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        xSeekBar.setProgress(Integer.valueOf(xInput.getText().toString()));
                    } catch (NumberFormatException e) {

                    }
                }
                return false;
            }
        });

        // Same rules as xInput: non-integer text is ignored and out-of-range numbers are clamped
        // and written back.
        yInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                try {
                    ySeekBar.setProgress(Integer.valueOf(yInput.getText().toString()));
                } catch (NumberFormatException e) {

                }
            }
        });

        yInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    try {
                        ySeekBar.setProgress(Integer.valueOf(yInput.getText().toString()));
                    } catch (NumberFormatException e) {

                    }
                }
                return false;
            }
        });

        xSeekBar.setProgress(xProgress);
        ySeekBar.setProgress(yProgress);
        // Other GPS sources hide calibration and the tilt filter texts; both seek bars stay
        // visible.
        if (UserSettingsSingleton.getInstance().getGpsSource() != GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode()) {
            calibrateButton.setVisibility(View.GONE);
            findViewById(R.id.tiltFilterText).setVisibility(View.GONE);
            findViewById(R.id.tiltFilterText2).setVisibility(View.GONE);
        }

    }

    @Override
    public void setupContent() {
        titleView.setText(R.string.tilt_compensation_header_title);
        // The inflated layout is added under contentContainer, and the views in onCreate are
        // looked up through findViewById.
        View securityCodeDialog =  View.inflate(this, R.layout.tilt_compensation_config, null);
        contentContainer.addView(securityCodeDialog);
    }

    /**
     * Converts the field text to internal units and accepts the range 0 to 10.0, both ends
     * included. On rejection it also shows the warning and overwrites the field with "0.0". For
     * example, a converted 12.3 returns true; 10.0 and 0 return false.
     */
    public final boolean isOffsetOutOfRange()
    {
        boolean isOutOfRange = false;

        double convertedValue = readConvertedValue(offsetInput);
        if ((10.0 < convertedValue) || (convertedValue < 0)) {
            ((TextView) findViewById(R.id.warningTextView)).setVisibility(View.VISIBLE);
            offsetInput.setText("0.0");
            isOutOfRange = true;
        } else {
            ((TextView) findViewById(R.id.warningTextView)).setVisibility(View.GONE);
        }
        return isOutOfRange;
    }



    /**
     * Parses the text as a double, with a comma accepted as the decimal point, and converts it
     * from the display unit to internal units. Text that cannot be parsed is logged and treated as
     * 0, so it passes the range check and is saved as the converted 0.
     */
    public final double readConvertedValue(TextView input)
    {
        double value = 0.0f;
        if ((input.getText() == null) && (input.getText().equals(""))){
        } else {
            try {
                String text = input.getText().toString();
                if (text != null && text.contains(",")) {
                    // Only the first comma is replaced: "1,5" becomes "1.5", while "1,234,5"
                    // becomes "1.234,5", fails to parse, and falls back to 0.
                    text = text.replaceFirst(",", ".");
                }
                value = Double.parseDouble(text);
            } catch (NumberFormatException ex) {
                FileLog.e("SizeAndAlignment", "String-Double cast exception. String was: " +input.getText());
                ex.printStackTrace();
            }
        }
        // The conversion runs even when parsing failed, on the fallback 0.
        return UnitHandlerSingleton.getInstance(this).convertDistanceFromUnit(value);
    }

    /**
     * Stores both percents and the six derived factors every time; the offset is written only when
     * the given view is the antenna offset field.
     */
    public final void saveSettings(TextView input)
    {
        UserSettingsSingleton.getInstance().setTiltFilteringPercent(xProgress);
        UserSettingsSingleton.getInstance().setTiltReactionTimePercent(yProgress);

        // A higher filtering percent gives smaller deviation factors
        float fastFactor = (1.0f - xProgress / 100.0f) * 0.35f + 0.05f;
        // For x = 0 the factor is 0.40, for x = 100 it is 0.05, and for x = 60 it is 0.4 × 0.35 +
        // 0.05 = 0.19. Dividing by 100.0f keeps the division in floating point.
        UserSettingsSingleton.getInstance().setUtilsFastAccelerometerDefaultDeviation(fastFactor);
        UserSettingsSingleton.getInstance().setUtilsFastDefaultPosFactor(fastFactor);
        UserSettingsSingleton.getInstance().setUtilsFastDefaultVelFactor(fastFactor);


        // For x = 0 the factor is 0.15, for x = 100 it is 0.001, and for x = 60 it is 0.4 × 0.149
        // + 0.001 = 0.0606.
        float smoothFactor = (1.0f - xProgress / 100.0f) * 0.149f + 0.001f;
        UserSettingsSingleton.getInstance().setUtilsSmoothAccelerometerDefaultDeviation(smoothFactor);
        UserSettingsSingleton.getInstance().setUtilsSmoothDefaultPosFactor(smoothFactor);
        UserSettingsSingleton.getInstance().setUtilsSmoothDefaultVelFactor(smoothFactor);

        double convertedValue = readConvertedValue(input);
        // onCreate always passes offsetInput, so this check passes there; any other view saves
        // only the tilt values.
        if (input.getId() == R.id.antennaOffsetInput) {
            UserSettingsSingleton.getInstance().setAntennaHeightOffset(convertedValue);
        }
    }

}
