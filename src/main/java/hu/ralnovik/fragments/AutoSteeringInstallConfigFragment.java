/*
 * Lets the user edit the auto-steering installation parameters and save them into the shared
 * AutoSteeringConfig. These are axle distance, minimum steering diameter, centre steering
 * distance, minimum driving speed, sensor side, encoder type and a torque percentage. bindViews
 * binds every widget and attaches validation watchers, then fills the widgets through
 * loadSettings, which converts stored values into the display units. Every text change re-runs
 * validateAll, which colours the fields, stores the result in valid and notifies an optional
 * ToggleListener. saveSettings converts the fields back out of display units and writes the config
 * only while valid is true; the calibrate button calls it before it opens the calibration
 * activity.
 */
package hu.ralnovik.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import hu.ralnovik.R;
import hu.ralnovik.activities.WheelAngleCalibrationActivity;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.mcu.ASTMessage;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.Locale;

import unnamed.AutoSteeringConfig;
import unnamed.CheckedArrayAdapter;
import unnamed.ToggleListener;

public class AutoSteeringInstallConfigFragment extends Fragment {

    public View rootView;
    /**
     * Set to true at the end of bindViews; setFieldsEnabled ignores calls until then, because the
     * widgets would still be null.
     */
    public boolean fieldsReady = false;
    /**
     * Result of the latest validateAll and the gate for every write in saveSettings; it starts
     * true, so a save before any validation would go through.
     */
    public boolean valid = true;
    /**
     * Torque percentage mirrored from the seek bar and saved as config.torque.
     */
    public int progressValue = 0;
    /**
     * Selected encoder-type position, written by the speed spinner callback and by loadSettings,
     * and saved as config.encoderType.
     */
    public int speedIndex = 0;

    // === Views ===
    public EditText valueEdit1;
    public EditText valueEdit2;
    public EditText valueEdit3;

    public TextView tvValue1;
    public TextView tvValue2;
    public TextView tvValue3;
    public TextView tvValue4;

    public Button calibrateButton;
    public SeekBar progressSeekBar;
    public TextView progressText;
    public EditText valueEdit4;

    public ImageView directionImage;
    public Spinner directionSpinner, speedSpinner;

    /**
     * May be null; when set, it receives the combined validity on every validateAll.
     */
    public ToggleListener validityListener;



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_as_installconfig, container, false);
        bindViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-validates on each resume so the field colours and validityListener match the current
        // text against freshly converted ranges.
        validateAll();
    }

    // === Helpers ===
    public final void addTextWatcher(EditText editText) {
        // Each keystroke in any watched field re-validates all four fields, not just the edited
        // one, so the overall flag stays current.
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateAll();
            }
        });
    }

    /**
     * Parses the field as a float and accepts a decimal comma by turning the first ',' into '.',
     * so "2,5" reads as 2.5. Empty text yields 0, and so does text that still fails to parse, such
     * as "1,2,3" becoming "1.2,3"; parse failures are logged, not thrown. Callers cannot tell a
     * typed 0 from unusable input.
     */
    public final float readFloat(EditText edit_text) {
        float value = 0;
        if (edit_text.getText() != null && !edit_text.getText().toString().isEmpty()) {
            try {
                String text = edit_text.getText().toString();
                if (!text.isEmpty()) {
                    if (text.contains(",")) {
                        text = text.replaceFirst(",", ".");
                    }
                    value = Float.parseFloat(text);
                }
            } catch (NumberFormatException ex) {
                FileLog.e("ASInstallConfFragment", "String-Double cast exception. String was: " + edit_text.getText());
                ex.printStackTrace();
            }
        }
        return value;
    }

    // === Setup ===
    public void bindViews() {
        // Edit fields
        valueEdit1 = rootView.findViewById(R.id.value_edittext_axle_distance);
        valueEdit1.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // Watchers are attached before loadSettings fills the fields, so each setText there
        // already triggers validateAll.
        addTextWatcher(valueEdit1);

        valueEdit2 = rootView.findViewById(R.id.value_edittext_min_steer_diam);
        valueEdit2.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        addTextWatcher(valueEdit2);

        valueEdit3 = rootView.findViewById(R.id.value_edittext_center_steer_distance);
        valueEdit3.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        addTextWatcher(valueEdit3);

        valueEdit4 = rootView.findViewById(R.id.value_edittext_min_drive_speed);
        valueEdit4.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        addTextWatcher(valueEdit4);

        directionSpinner = rootView.findViewById(R.id.spinner_sensor_position);
        // Item order is fixed: index 0 is left and index 1 is right. loadSettings and saveSettings
        // map isWheelAngleSensorOnRightWheel to index 1.
        CheckedArrayAdapter directionAdapter = new CheckedArrayAdapter<String>(
                getContext(),
                R.layout.checked_spinner_item,
                new String[]{
                        getResources().getString(R.string.sensor_left),
                        getResources().getString(R.string.sensor_right)
                }
        );
        directionSpinner.setAdapter(directionAdapter);

        directionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
//                the order of the items in the spinner is the following:
//                Left, Right.
//                0.index sets the ImageView to display the arrow_left_red image,
//                1.index sets the ImageView to display the arrow_right_red image.

                if (position == 0) {
                    directionImage.setImageResource(R.drawable.arrow_left_red);
                } else {
                    directionImage.setImageResource(R.drawable.arrow_right_red);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Not used.
            }
        });

        speedSpinner = rootView.findViewById(R.id.spinner_sensor_type);

        // The selected position itself is stored as the encoder type, so the order of this string
        // array must match the encoder type codes.
        CheckedArrayAdapter speedAdapter = new CheckedArrayAdapter<String>(
                getContext(),
                R.layout.checked_spinner_item,
                getResources().getStringArray(R.array.pref_autosteering_type_entries)
        );
        speedSpinner.setAdapter(speedAdapter);

        speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                speedIndex = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Text Views
        tvValue1 = rootView.findViewById(R.id.tv_sval_axle_distance);
        tvValue1.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        tvValue2 = rootView.findViewById(R.id.tv_sval_min_steer_diameter);
        tvValue2.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        tvValue3 = rootView.findViewById(R.id.tv_sval_min_steer_distance);
        tvValue3.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        directionImage = rootView.findViewById(R.id.pic_install_config_sensor);
        directionImage.setImageResource(R.drawable.arrow_left_red); // position 0 => Left

        progressSeekBar = rootView.findViewById(R.id.steering_force_seek_bar);
        // The callback writes to progressText, which is bound just below; the first progress
        // change comes from loadSettings, after that binding.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressValue = progress;
                progressText.setText("(" + progress + "%)");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        progressText = rootView.findViewById(R.id.progress_text_rudder_force);

        // controls
        calibrateButton = rootView.findViewById(R.id.calib_button);
        calibrateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first so the calibration activity sees the current values in the shared
                // config; when valid is false nothing is saved, but the activity still opens.
                saveSettings();

                Intent intent = new Intent(getContext(), WheelAngleCalibrationActivity.class);
                startActivity(intent);
            }
        });

        tvValue4 = rootView.findViewById(R.id.tv_sval_min_drive_speed);

        // Labels and loadSettings both ask UnitHandlerSingleton, so the numbers shown and their
        // unit labels use the same unit system.
        updateUnitLabels();
        // Must run after every widget above is bound, because it sets all four edits, both
        // spinners, the seek bar and progressText.
        loadSettings();

        fieldsReady = true;

        // long press sends the calibration start command
        ImageView img = rootView.findViewById(R.id.car_frontview_image);

        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(rootView.getContext(), "CALIBRATION SENT", Toast.LENGTH_SHORT).show();
                // The stored config chooses which of the two calibration-start messages is sent;
                // the toast is shown before sending in either case.
                boolean isPCAN = UserSettingsSingleton.getInstance().getAutosteeringConfig().useLegacyPCANMethod;
                (isPCAN ? hu.ralnovik.mcu.ASTMessage.startCalibrationPCAN() : hu.ralnovik.mcu.ASTMessage.startCalibration()).send();

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Recomputes the allowed ranges on every call by passing fixed limits through
     * convertDistanceToUnit and convertSpeedToUnit, so the limits follow the current display
     * units. For example, axle distance is checked against the converted values of 1 and 10, and
     * minimum speed against 0.6 and 20. It then checks all four fields and publishes the combined
     * result.
     */
    public boolean validateAll() {

        // Allowed ranges, converted to the displayed units
        float minAxleDistanceInch = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceToUnit(1);
        float maxAxleDistanceInch = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceToUnit(10);

        float minSteerDiamInch = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceToUnit(1);
        float maxSteerDiamInch = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceToUnit(100);

        float minSteerDistInch = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceToUnit(.50);
        float maxSteerDistInch =  (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceToUnit(5);

        float minSpeedUnit = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertSpeedToUnit(.60f);
        float maxSpeedUnit = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertSpeedToUnit(20);

        boolean ok1 = validateField(valueEdit1, minAxleDistanceInch, maxAxleDistanceInch);
        boolean ok2 = validateField(valueEdit2, minSteerDiamInch, maxSteerDiamInch);
        boolean ok3 = validateField(valueEdit3, minSteerDistInch, maxSteerDistInch);
        boolean ok4 = validateField(valueEdit4, minSpeedUnit, maxSpeedUnit);

        // Non-short-circuit & makes every validateField above run, and colour its field, even
        // after an earlier one has failed.
        boolean viewValidFlag = ok1 & ok2 & ok3 & ok4;

        if(validityListener !=null) {
            validityListener.setVisible(viewValidFlag);
        }

        valid = viewValidFlag;

        return viewValidFlag;
    }

    /**
     * Reads the shared config, converts distances and speed into display units and writes them as
     * Locale.US text, so the separator is always '.'. A converted value of 2.5 shows as "2.500"
     * for axle distance, "2.50" for the other two distances and "2.5" for speed.
     */
    public final void loadSettings() {
        AutoSteeringConfig config = UserSettingsSingleton.getInstance().getAutosteeringConfig();

        double axleJoint = UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceToUnit(config.cvAxleJointDistance);
        double axleDist = UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceToUnit(config.axleDistance);
        double turningDiam = UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceToUnit(config.minTurningDiameter);

        valueEdit3.setText(String.format(Locale.US, "%.2f", axleJoint));
        valueEdit2.setText(String.format(Locale.US,"%.2f", turningDiam));
        valueEdit1.setText(String.format(Locale.US, "%.3f", axleDist));

        // Right wheel maps to spinner index 1 and left to 0, matching the adapter order.
        if (config.isWheelAngleSensorOnRightWheel) {
            directionSpinner.setSelection(1);
        } else {
            directionSpinner.setSelection(0);
        }

        speedSpinner.setSelection(config.encoderType);
        // Set directly as well, because the spinner's selection callback may arrive only later.
        speedIndex = config.encoderType;

        progressValue = config.torque;
        progressText.setText("(" + progressValue + "%)");
        progressSeekBar.setProgress(progressValue);

        double minSpeed = UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertSpeedToUnit(config.minSpeed);
        valueEdit4.setText(String.format(Locale.US, "%.1f", minSpeed ));
    }

    /**
     * Writes the fields into the shared config only when the last validateAll passed. The field
     * texts are display-unit numbers, which are converted back with the FromUnit methods before
     * storing.
     */
    public void saveSettings() {
        if (valid) {
            AutoSteeringConfig config = UserSettingsSingleton.getInstance().getAutosteeringConfig();
            if (config != null) {

                float axleDist = readFloat(valueEdit1);
                float turningDiam = readFloat(valueEdit2);
                float axleJoint = readFloat(valueEdit3);
                // Widened to double for convertSpeedFromUnit.
                double minSpeed = readFloat(valueEdit4);

                config.minSpeed = UnitHandlerSingleton.getInstance(getContext()).convertSpeedFromUnit(minSpeed);

                config.axleDistance = axleDist;
                config.minTurningDiameter = turningDiam;
                config.cvAxleJointDistance = axleJoint;


                // These converted values replace the raw display-unit values assigned just above,
                // so the saved config holds values converted out of the display unit.
                config.axleDistance = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceFromUnit(axleDist);
                config.minTurningDiameter = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceFromUnit(turningDiam);
                config.cvAxleJointDistance = (float) UnitHandlerSingleton.getInstance(BaseApplication.getAppContext()).convertDistanceFromUnit(axleJoint);


                config.isWheelAngleSensorOnRightWheel = directionSpinner.getSelectedItemPosition() == 1;
                config.torque = progressValue;
                config.encoderType = speedIndex;

                // The encoder type is also handed to UserSettingsSingleton on its own before the
                // whole config is saved.
                UserSettingsSingleton.getInstance().setEncoderType(speedIndex);

                UserSettingsSingleton.getInstance().saveAutosteeringConfig(config);
            }
        }
    }

    public void setFieldsEnabled(boolean enabled) {
        // No-op until bindViews has finished; after that it toggles each input control, while
        // labels and images are left as they are.
        if (!fieldsReady) return;

        valueEdit1.setEnabled(enabled);
        valueEdit2.setEnabled(enabled);
        valueEdit3.setEnabled(enabled);
        directionSpinner.setEnabled(enabled);
        speedSpinner.setEnabled(enabled);
        calibrateButton.setEnabled(enabled);

        progressSeekBar.setEnabled(enabled);
        valueEdit4.setEnabled(enabled);
    }

    public void setValidityListener(ToggleListener listener) {
        this.validityListener = listener;
    }

    public final void updateUnitLabels() {
        String distUnit = UnitHandlerSingleton.getInstance(getContext()).getDistanceUnit(); // call when initializing
        tvValue1.setText(distUnit);
        tvValue2.setText(distUnit);
        tvValue3.setText(distUnit);
        tvValue4.setText(UnitHandlerSingleton.getInstance(getContext()).getSpeedUnit());
    }

    /**
     * Inclusive at both ends, so a value equal to min or max passes.
     */
    public final boolean isInRange(float value, float min, float max) {
        return value >= min && value <= max;
    }

    /**
     * Reads through readFloat, so empty or unparsable text is checked as 0. A field outside the
     * range turns red; one inside it gets the app's blueColor.
     */
    public final boolean validateField(EditText editText, float min, float max) {
        float value = readFloat(editText);
        if (!isInRange(value, min, max)) {
            editText.setTextColor(Color.RED);
            return false;
        } else {
            editText.setTextColor(BaseApplication.getAppContext().getResources().getColor(R.color.blueColor));
            return true;
        }
    }
}
