/*
 * Edits the turning part of the autosteering configuration held by UserSettingsSingleton.
 * onCreateView inflates the layout, and initViews binds the widgets, attaches listeners and
 * finally loads the stored config into them. Each edit of the turn-diameter field or change of the
 * limit checkbox reruns validateInputs, which caches the result in valid and reports it to an
 * optional ToggleListener. saveSettings writes the widgets back into the config only when that
 * cached flag is true, while the checkbox listeners dim labels and enable or disable dependent
 * controls.
 */
package hu.ralnovik.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.AlertDialogWrapper;
import unnamed.AutoSteeringConfig;
import unnamed.ToggleListener;

/**
 * Autosteering turning settings tab (turning specific settings)
 */
public class AutoSteeringGeneralConfigFragment extends Fragment {
    public View          rootView;

    public EditText      angleInput;  //Input of minimal turn radius (Hmin)

    public CheckBox      angleLimitCheckBox;
    public Button        incrementButton;
    public Button        decrementButton;
    public Button        helpButton;
    
    public CheckBox      assistCheckBox;
    
    public CheckBox      speedControlCheckBox;
    
    /**
     * Speed-adjust percentage, kept within 0 to 100 by setPercent and saved as
     * stallDetectionSensitivity.
     */
    public int           percent = 0;
    public TextView      percentText;

    public CheckBox      optionCheckBox;

    public ToggleListener validityListener;
    /**
     * Result of the last validateInputs run; saveSettings relies on it rather than revalidating.
     */
    public boolean valid = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_auto_steering_general_config, container, false);

        initViews();
        
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Revalidates when the tab returns, so the listener and the field colour match the current
        // input.
        validateInputs();
    }

    public final void addValidationWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the validity listener follows the field as it is
                // typed.
                validateInputs();
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}
        });
    }

    /**
     * Returns the value from an input field
     * @param et input field to read
     * @return 0 if field is empty
     */
    public final float readFloatValue(EditText et) {

        // Empty text yields 0, which lies outside the 5 to 70 range, so an empty field is invalid
        // while limiting is on.
        if(et.getText() == null || et.getText().toString().isEmpty()) {   //field is empty
            return 0;
        }

        float value = 0;

        try {
            String strVal = et.getText().toString();

            //parse Double from String: parseFloat needs a "0.0" style string
            if(!strVal.isEmpty() && strVal.contains(",")) {
                // Only the first comma is replaced, so a comma decimal works: "12,5" parses as
                // 12.5, while "1,2,3" still fails.
                strVal = strVal.replaceFirst(",",".");
            }
            value = Float.parseFloat(strVal);

        } catch(NumberFormatException e) {
            // On parse failure value stays 0 and is returned, so unparsable text counts as 0 for
            // validation and saving.
            FileLog.e("ASTurningConfigFragment", "String-Double cast exception. String was: "+et.getText());
            e.printStackTrace();
        }

        return value;
    }
    
    public void initViews() {
        //minimal turn radius input field
        angleInput = (EditText) rootView.findViewById(R.id.angleInput);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/TrebuchetMS/trebuc.ttf");
        angleInput.setTypeface(typeface);
        addValidationWatcher(angleInput);

        //Limit turning radius checkbox
        angleLimitCheckBox = (CheckBox)rootView.findViewById(R.id.angleLimitCheckBox);
        angleLimitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAngleLimitUi(isChecked);
                // Toggling the limit changes whether the diameter field is checked at all, so
                // validity is recomputed.
                validateInputs();
            }
        });

        //assisted steering checkbox
        assistCheckBox = (CheckBox)rootView.findViewById(R.id.assistCheckBox);
        // Checked before the listener is attached, so this default does not run updateAssistUi;
        // loadSettings sets the stored state later.
        assistCheckBox.setChecked(true);
        assistCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAssistUi(isChecked);
            }
        });

        //Adaptive speed in turns checkbox
        speedControlCheckBox = (CheckBox)rootView.findViewById(R.id.speedControlCheckBox);
        speedControlCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSpeedButtons(isChecked);
            }
        });

        //Option checkbox (Keep trailed implement to right side of the line checkbox)
        optionCheckBox = (CheckBox)rootView.findViewById(R.id.optionCheckBox);
        optionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateOptionDimmed(isChecked);
            }
        });


        //speed adjust percent
        percentText = (TextView)rootView.findViewById(R.id.percent);


        incrementButton = (Button)rootView.findViewById(R.id.buttonUp);
        incrementButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // setPercent ignores values outside 0 to 100, so pressing up at 100 or down at 0
               // changes nothing.
               setPercent(percent+1);
           }
        });

        decrementButton = (Button)rootView.findViewById(R.id.buttonDown);
        decrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPercent(percent-1);
            }
        });

        helpButton = (Button)rootView.findViewById(R.id.buttonHelp);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogWrapper helpDialog = new AlertDialogWrapper(getActivity(), getString(R.string.generic_help), getString(R.string.turn_speed_adaptation_txt));
                helpDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                helpDialog.show();
            }
        });

        // Runs last because it sets text and checkboxes whose listeners use widgets that must
        // already be bound.
        loadSettings();
    }

    //region Save settings
    /**
     * Checks if input fields are in range
     * @return true if valid, false if input are not valid and not saveable
     */
    public boolean validateInputs() {

        boolean valid = true;

        if( angleLimitCheckBox.isChecked() ) { //Hmin IF limiting is enabled
            // With limiting on, 4.5 fails and 12.5 passes; with it off the field is not checked
            // and valid stays true whatever it holds.
            valid &= checkFieldRange(angleInput,5,70);
        }

        if (validityListener != null) {
            validityListener.setActive(valid);
        }

        // The local valid shadows the field; this stores it for saveSettings.
        this.valid = valid;
        return valid;
    }

    public void loadSettings() {

        AutoSteeringConfig config = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        
        if(config != null) {

            // Setting the text fires the validation watcher added in initViews.
            angleInput.setText(String.valueOf(config.implementMinTurningDiameter));

            //Limit turning radius
            angleLimitCheckBox.setChecked(config.hasTrailedImplement);
            // setChecked notifies the listener only when the state changes, so the UI update is
            // called directly for an unchanged state.
            updateAngleLimitUi(config.hasTrailedImplement);

            //Adaptive speed adjust if turn angle is large
            speedControlCheckBox.setChecked(config.isStallEnabled);
            updateSpeedButtons(config.isStallEnabled);
            // A stored value outside 0 to 100 is ignored and percent keeps its previous value.
            setPercent(config.stallDetectionSensitivity);  //Speed-Adjust value

            //Assisted steering
            updateAssistUi(config.trailingImplementCorrection);

            //Keep trailed implement to right side of the line
            optionCheckBox.setChecked(config.enableImplementLink);
            updateOptionDimmed(config.enableImplementLink);

        }
    }

    public void saveSettings() {
        //validate input - if input is correct, save them. else cancel saving
        if( !valid ) {
            // Writes nothing, so the stored config keeps its old values while the input is
            // invalid.
            return;
        }

        AutoSteeringConfig config = UserSettingsSingleton.getInstance().getAutosteeringConfig();

        if(config != null) {
            // The field text is parsed again here, with the same comma handling and 0 fallback as
            // during validation.
            config.implementMinTurningDiameter = readFloatValue(angleInput);  //Minimum Turning Radius

            config.hasTrailedImplement = angleLimitCheckBox.isChecked();  //Has trailed implement?

            config.isStallEnabled = speedControlCheckBox.isChecked();  //Adaptive turn speed?
            config.stallDetectionSensitivity = percent;  //adaptive turn speed percent
            config.enableImplementLink = optionCheckBox.isChecked(); //go to the right?
            config.trailingImplementCorrection = assistCheckBox.isChecked(); //assisted steering?

            UserSettingsSingleton.getInstance().saveAutosteeringConfig(config);  //save settings
        }
    }
    
    public void setControlsEnabled(boolean enabled) {

        // The diameter field stays disabled while limiting is off, even when controls are enabled.
        angleInput.setEnabled(enabled && angleLimitCheckBox.isChecked());
        angleLimitCheckBox.setEnabled(enabled);

        speedControlCheckBox.setEnabled(enabled);
        
        // The speed buttons likewise stay disabled while the speed checkbox is unchecked.
        incrementButton.setEnabled(enabled && speedControlCheckBox.isChecked());
        decrementButton.setEnabled(enabled && speedControlCheckBox.isChecked());
        helpButton.setEnabled(enabled);

    }

    public void setValidityListener(ToggleListener validityListener) {
        this.validityListener = validityListener;
    }

    public final void updateOptionDimmed(boolean bIsChecked) {
        if(bIsChecked) {
            rootView.findViewById(R.id.optionText).setAlpha(1.0f);
        } else {
            rootView.findViewById(R.id.optionText).setAlpha(0.4f);
        }
    }

    public final void updateAngleLimitUi(boolean flagVisible) {

        //flagVisible - angleLimitCheckBox---->minimumTurningDiameter

        if(flagVisible) {
            rootView.findViewById(R.id.minimumTurningDiameter).setAlpha(1.0f);
            rootView.findViewById(R.id.minimumTurningDiameterText).setAlpha(1.0f);
            angleInput.setEnabled(true);
        } else {
            rootView.findViewById(R.id.minimumTurningDiameter).setAlpha(0.4f);
            rootView.findViewById(R.id.minimumTurningDiameterText).setAlpha(0.4f);
            angleInput.setEnabled(false);
        }
    }

    /**
     * Also sets the checkbox so loadSettings can restore it; called from the checkbox's own
     * listener the state already matches, so setChecked fires no further callback.
     */
    public final void updateAssistUi(boolean flagVisible) {

        //set assistCheckBox checked
        assistCheckBox.setChecked(flagVisible);

        //dim the assist label when unchecked
        if(flagVisible) {
            rootView.findViewById(R.id.assistText).setAlpha(1.0f);
        } else {
            rootView.findViewById(R.id.assistText).setAlpha(0.4f);
        }

    }
    
    public final void updateSpeedButtons(boolean isChecked) {
        rootView.findViewById(R.id.style).setAlpha(isChecked ? 1.0f : 0.4f);
        rootView.findViewById(R.id.percentText).setAlpha(isChecked ? 1.0f : 0.4f);
        incrementButton.setEnabled(isChecked);
        decrementButton.setEnabled(isChecked);
        // The help button follows the speed option, since its dialog shows the turn speed
        // adaptation text.
        helpButton.setEnabled(isChecked);
    }
    // endregion

    public final void setPercent(int value) {
        // Out-of-range values are dropped rather than clamped, leaving percent and its label
        // unchanged.
        if (value < 0 || value > 100) {
            return;
        }
        
        percent = value;
        percentText.setText(String.valueOf(value) + " %");
    }
    
    //region Validation
    public final boolean inRange(float a, float min, float max){
        // Both bounds are inclusive, so 5 and 70 pass.
        return (a >= min && a <= max);
    }

    /**
     * Input field is in range?
     * @param editText field checked for min <= value <= max
     * @return true if in range, otherwise change color and return false
     */
    public final boolean checkFieldRange(EditText editText, float min, float max ) {
        boolean valid = true;
        if(!inRange( readFloatValue(editText), min, max)) {
            // Red marks the field until a later check passes and resets the colour to
            // colorPrimary2.
            editText.setTextColor(Color.RED);  //turn red
            valid = false;
        } else {
            editText.setTextColor(BaseApplication.getAppContext().getResources().getColor(R.color.colorPrimary2));  //reset color (set normal)
            valid = true;
        }
        return valid;
    }

}
