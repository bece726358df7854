/*
 * Edits vehicle geometry settings on a dialog-style screen that has two modes, field meter and
 * degrees, chosen by a spinner. onCreate reads each stored distance from UserSettingsSingleton,
 * converts it to the user's display unit and writes it into both modes' text fields. showModeViews
 * then shows only one mode's container. On confirm, onClick passes only the visible mode's fields
 * to saveValue, which parses each one, converts it back from the display unit and writes it to the
 * setting that matches the field's view id, then stores the mode and closes. Degrees mode is
 * checked against licensed feature 5, and confirming is disabled while the navigation state is
 * active.
 */
package hu.ralnovik.activities;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import hu.licencing.api.featureLicense.SecureSharedPreferences;
import hu.ralnovik.R;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.CheckedArrayAdapter;
import unnamed.AlertDialogWrapper;

public class SizeAndAlignmentActivity extends DefaultDialogActivity implements View.OnClickListener {

    /**
     * Fields come in pairs that show the same setting in each mode: A and B hold the antenna
     * distance, C and D the vehicle width, E and F the center offset; G and H, the tractor and
     * machine joint distances, appear only in degrees mode.
     */
    public EditText valueFieldA;
    public EditText valueFieldB;
    public EditText valueFieldC;
    public EditText valueFieldD;
    public EditText valueFieldE;
    public EditText valueFieldF;
    public EditText valueFieldG;
    public EditText valueFieldH;

    /**
     * All eight labels show the same distance unit string, which updateUnitLabels sets.
     */
    public TextView unitLabel1;
    public TextView unitLabel2;
    public TextView unitLabel3;
    public TextView unitLabel4;
    public TextView unitLabel5;
    public TextView unitLabel6;
    public TextView unitLabel7;
    public TextView unitLabel8;

    public Button confirmButton;

    public Spinner modeSpinner;

    /**
     * Set once in onCreate; it stays false if the licence check throws, so degrees mode is then
     * handled as unlicensed.
     */
    public boolean featureLicensed = false;

    @Override
    public void onClick(View v) {
        // Position 0 is field meter and 1 is degrees; only the visible mode's fields are saved, so
        // edits left in the hidden container are not stored, even though both fields of a pair
        // write the same setting.
        if (modeSpinner.getSelectedItemPosition() == 0) {
            // field meter
            saveValue(valueFieldA);
            saveValue(valueFieldC);
            saveValue(valueFieldE);
        } else {
            // degrees
            saveValue(valueFieldB);
            saveValue(valueFieldD);
            saveValue(valueFieldF);
            // H is saved before G, but each writes a different setting, so their order has no
            // effect.
            saveValue(valueFieldH);
            saveValue(valueFieldG);
        }
        // Stores the spinner position as the machine type, which onCreate reads back to choose the
        // starting mode: 0 gives field meter, any other value gives degrees.
        UserSettingsSingleton.getInstance().setMachineType(modeSpinner.getSelectedItemPosition());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any exception from the licence store is swallowed here, leaving featureLicensed at
            // its default of false.
            featureLicensed = SecureSharedPreferences.getInstance().hasValidFeature(5);
        } catch (Exception exception) {
            // noop
        }

        confirmButton = findViewById(R.id.buttonConfirm);
        confirmButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        modeSpinner = findViewById(R.id.spinnerModeSpinner);
        // The item order fixes the positions used throughout the class: 0 is field meter and 1 is
        // degrees.
        CheckedArrayAdapter<String> adapter = new CheckedArrayAdapter<>(this, R.layout.custom_spinner_layout,
                new String[]{
                        getResources().getString(R.string.sizeAndAlignmentFieldMeter),
                        getResources().getString(R.string.sizeAndAlignmentDegrees)
                });
        modeSpinner.setAdapter(adapter);
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    showModeViews(false);
                    // While navigation is running the button stays hidden, which matches the state
                    // set at the end of onCreate.
                    if (GlobalStateMachine.getInstance().getState() != AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
                        confirmButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    showModeViews(true);
                    // Licensed users switch to degrees mode and the button is left as it was;
                    // unlicensed users see a notice and lose the button until they pick position 0
                    // again.
                    if (!featureLicensed) {
                        AlertDialogWrapper dialogWrapper = new AlertDialogWrapper(
                                SizeAndAlignmentActivity.this,
                                SizeAndAlignmentActivity.this.getResources().getString(R.string.premiumFeature),
                                SizeAndAlignmentActivity.this.getResources().getString(R.string.noPremiumUpdateMessage),
                                "");
                        dialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only dismisses the notice; the spinner stays on
                                // degrees and the fields stay visible.
                                dialog.cancel();
                            }
                        });
                        dialogWrapper.show();
                        // Without the licence, degrees values cannot be confirmed. Selecting
                        // position 0 makes the button visible again unless navigation is running.
                        confirmButton.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The listener is attached before this restore, so restoring degrees mode for an
        // unlicensed user can run the same notice and button hiding as a manual pick.
        if (UserSettingsSingleton.getInstance().getMachineType() == 0) {
            modeSpinner.setSelection(0);
            showModeViews(false);
        } else {
            modeSpinner.setSelection(1);
            showModeViews(true);
        }

        // The labels must be bound before updateUnitLabels runs, because it writes to all eight of
        // them.
        unitLabel1 = findViewById(R.id.textViewUnit);
        unitLabel1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        unitLabel2 = findViewById(R.id.textViewUnit2);
        unitLabel2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        unitLabel3 = findViewById(R.id.textViewUnit3);
        unitLabel3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        unitLabel4 = findViewById(R.id.textViewUnit4);
        unitLabel4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        unitLabel5 = findViewById(R.id.textViewUnit5);
        unitLabel5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        unitLabel6 = findViewById(R.id.textViewUnit6);
        unitLabel6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        unitLabel7 = findViewById(R.id.textViewUnit7);
        unitLabel7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        unitLabel8 = findViewById(R.id.textViewUnit8);
        unitLabel8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        updateUnitLabels();

        // Values shown here go through convertDistanceToUnit, and saveValue reverses this with
        // convertDistanceFromUnit, so a value survives the round trip only to the two decimals
        // shown: 1.234 displays as "1.23" and is saved back as 1.23 in the display unit.
        double antennaDistance = UnitHandlerSingleton.getInstance(SizeAndAlignmentActivity.this).convertDistanceToUnit(UserSettingsSingleton.getInstance().getAntennaDistance());
        valueFieldA = findViewById(R.id.editTextModeFieldDistanceBetweenRightAndLeftWheelPositioningAntennas);
        valueFieldA.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // String.format uses the default locale, so the text may read "2,50" rather than "2.50";
        // saveValue turns the first comma into a dot before parsing.
        valueFieldA.setText(String.format("%.2f", antennaDistance));
        // Without the signed flag the number keypad offers no minus sign, so the antenna distance
        // is entered as a non-negative value.
        valueFieldA.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        valueFieldB = findViewById(R.id.editTextModeDegreesDistanceBetweenRightAndLeftWheelPositioningAntennas);
        valueFieldB.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        valueFieldB.setText(String.format("%.2f", antennaDistance));
        valueFieldB.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

        double vehicleWidth = UnitHandlerSingleton.getInstance(SizeAndAlignmentActivity.this).convertDistanceToUnit(UserSettingsSingleton.getInstance().getVehicleWidth());
        valueFieldC = findViewById(R.id.editTextModeFieldWidthOfVehicle);
        valueFieldC.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        valueFieldC.setText(String.format("%.2f", vehicleWidth));
        // The signed flag allows a negative width to be typed.
        valueFieldC.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        valueFieldD = findViewById(R.id.editTextModeDegreesWidthOfVehicle);
        valueFieldD.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        valueFieldD.setText(String.format("%.2f", vehicleWidth));
        valueFieldD.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);

        double centerOffset = UnitHandlerSingleton.getInstance(SizeAndAlignmentActivity.this).convertDistanceToUnit(UserSettingsSingleton.getInstance().getCenterOffset());
        valueFieldE = findViewById(R.id.editTextModeFieldRSVCenterOffset);
        valueFieldE.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        valueFieldE.setText(String.format("%.2f", centerOffset));
        // The center offset is signed, so an offset such as "-0,30" can be entered and is parsed
        // as -0.30.
        valueFieldE.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        valueFieldF = findViewById(R.id.editTextModeDegreesRSVCenterOffset);
        valueFieldF.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        valueFieldF.setText(String.format("%.2f", centerOffset));
        valueFieldF.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        double tractorVehicleJoinDistance = UnitHandlerSingleton.getInstance(SizeAndAlignmentActivity.this).convertDistanceToUnit(UserSettingsSingleton.getInstance().getVehicleJointTractorDistance());
        valueFieldG = findViewById(R.id.editTextModeDegrees_JointTractorDistance);
        valueFieldG.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        valueFieldG.setText(String.format("%.2f", tractorVehicleJoinDistance));
        // The joint distances, like the antenna distance, take no minus sign.
        valueFieldG.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

        double machineVehicleJoinDistance = UnitHandlerSingleton.getInstance(SizeAndAlignmentActivity.this).convertDistanceToUnit(UserSettingsSingleton.getInstance().getVehicleJointMachineDistance());
        valueFieldH = findViewById(R.id.editTextModeDegrees_JointMachineDistance);
        valueFieldH.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        valueFieldH.setText(String.format("%.2f", machineVehicleJoinDistance));
        valueFieldH.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);

        // While navigation is running, confirming is blocked: the button loses its listener and is
        // hidden, and a hint dialog is shown instead.
        if((GlobalStateMachine.getInstance().getState() != AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED)) {
            confirmButton.setOnClickListener(this);
        } else {
            // Clearing the listener as well as hiding the button means a press can never reach
            // onClick and save values in this state.
            confirmButton.setOnClickListener(null);
            confirmButton.setVisibility(View.INVISIBLE);
            AlertDialogWrapper dialogWrapper = new AlertDialogWrapper(
                    this,
                    getResources().getString(R.string.hint),
                    getResources().getString(R.string.noPremiumUpdateMessage),
                    "");
            dialogWrapper.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialogWrapper.show();
        }
    }

    // Sets the dialog title and inflates this activity's content into the dialog body
    @Override
    public void setupContent() {
        titleView.setText(R.string.sizeAndAlignmentTitle);
        contentContainer.addView(View.inflate(this, R.layout.activity_size_and_alignment, null));
    }

    /**
     * Passing true shows the degrees container and false shows the field meter container. GONE
     * removes the hidden container from the layout, so the visible one takes its place rather than
     * leaving a gap.
     */
    public final void showModeViews(boolean showDegrees) {
        if (showDegrees) {
            findViewById(R.id.sizeAndAlignmentModeContainer).setVisibility(View.GONE);
            findViewById(R.id.sizeAndAlignmentDegreesContainer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.sizeAndAlignmentModeContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.sizeAndAlignmentDegreesContainer).setVisibility(View.GONE);
        }
    }

    /**
     * Parses one field and stores it in the matching setting. Null or empty text stores 0.0,
     * converted from the display unit. Only the first comma is replaced, so "2,50" becomes "2.50"
     * and parses to 2.5, while "1,000,5" still fails the parse. That failure is logged, and the
     * method returns without changing the setting.
     */
    public final void saveValue(TextView field) {
        double value;
        if (field.getText() != null && !field.getText().toString().equals("")) {
            try {
                String valueString = field.getText().toString();
                if(valueString != null){
                    if(valueString.contains(",")) {
                        valueString = valueString.replaceFirst(",", ".");
                    }
                }

                value = Double.parseDouble(valueString);
            } catch (NumberFormatException e) {
                FileLog.e("SizeAndAlignment", "String-Double cast exception. String was: " + field.getText());
                e.printStackTrace();
                // Unparseable input is logged and the previous setting is kept.
                return;
            }
        } else {
            value = 0.0;
        }
        value = UnitHandlerSingleton.getInstance(SizeAndAlignmentActivity.this).convertDistanceFromUnit(value);

        // Both fields of a mode pair share a case and write the same setting; a field whose id is
        // not listed is parsed but nothing is stored.
        switch (field.getId()) {
            case R.id.editTextModeFieldWidthOfVehicle:
            case R.id.editTextModeDegreesWidthOfVehicle:
                UserSettingsSingleton.getInstance().setVehicleWidth(value);
                break;
            case R.id.editTextModeFieldDistanceBetweenRightAndLeftWheelPositioningAntennas:
            case R.id.editTextModeDegreesDistanceBetweenRightAndLeftWheelPositioningAntennas:
                UserSettingsSingleton.getInstance().setAntennaDistance(value);
                break;
            case R.id.editTextModeFieldRSVCenterOffset:
            case R.id.editTextModeDegreesRSVCenterOffset:
                UserSettingsSingleton.getInstance().setCenterOffset(value);
                break;
            case R.id.editTextModeDegrees_JointTractorDistance:
                UserSettingsSingleton.getInstance().setVehicleJointTractorDistance(value);
                break;
            case R.id.editTextModeDegrees_JointMachineDistance:
                UserSettingsSingleton.getInstance().setVehicleJointMachineDistance(value);
                break;
        }
    }

    /**
     * Fetches the current distance unit for each label. It is called once in onCreate, after all
     * eight labels are bound.
     */
    public final void updateUnitLabels(){
        unitLabel1.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
        unitLabel2.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
        unitLabel3.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
        unitLabel4.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
        unitLabel5.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
        unitLabel6.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
        unitLabel7.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
        unitLabel8.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
    }
}
