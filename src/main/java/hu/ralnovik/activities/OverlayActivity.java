/*
 * Edits the allowed overlap distance, showing and accepting it in the user's chosen distance unit
 * while storing it in meters. onCreate fills the field from settings and wires the exit button.
 * The exit button both saves and closes, but it is hidden and unwired while navigation is running,
 * and a notice explains why. onClick parses the entered text, accepting a decimal comma, converts
 * it back to meters and writes it to the user settings.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import unnamed.AlertDialogWrapper;

public class OverlayActivity extends DefaultDialogActivity implements View.OnClickListener {

    /**
     * Shows the name of the current distance unit next to the input; refreshLabel keeps it in step
     * with the unit handler.
     */
    public TextView labelView;

    public EditText valueInput;

    @Override
    public void setupContent() {
        titleView.setText(R.string.overlap);
        contentContainer.addView(View.inflate(this, R.layout.overlay, null));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        labelView = (TextView) findViewById(R.id.overlay_label);
        // The same asset font is loaded for the label, the input and the exit button, so all three
        // share one typeface.
        labelView.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        refreshLabel();

        valueInput = (EditText) findViewById(R.id.overlay_value_input);
        valueInput.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        // The stored overlap is in meters and is converted to the display unit before it is shown.
        double vv = UnitHandlerSingleton.getInstance(this).convertDistanceToUnit(
                UserSettingsSingleton.getInstance().getAllowedOverlap());
        // String.format uses the default locale, so in decimal-comma locales the field starts with
        // text like "0,50", which onClick later turns back into "0.50".
        valueInput.setText(String.format("%.2f", vv));
        // Signed decimal input lets the user type negative values and fractions.
        valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

        Button exitButton = (Button) findViewById(R.id.overlay_exit_button);
        exitButton.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));


        // The exit button is the only way this screen saves, so hiding it while navigation runs
        // leaves the overlap unchanged.
        if (GlobalStateMachine.getInstance().getState() != AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED) {
            exitButton.setOnClickListener(this);
        }
        else
        {
            exitButton.setOnClickListener(null);
            exitButton.setVisibility(View.INVISIBLE);

            // The title comes from the s_no_gps_fix string and the body explains that
            // configuration is unavailable while navigation runs.
            AlertDialogWrapper dialog = new AlertDialogWrapper(this,
                    getResources().getString(R.string.s_no_gps_fix),
                    getResources().getString(R.string.cannot_config_when_ehr_is_active), "");

            dialog.setPositiveListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Empty input skips saving entirely and the activity just closes, leaving the stored
        // overlap as it was.
        if (valueInput.getText() != null && !valueInput.getText().toString().equals("")) {
            double overlap;

            try {
                String stringToConvert = valueInput.getText().toString();

                if (stringToConvert != null && stringToConvert.contains(",")) {
                    // Only the first comma is replaced: "1,5" becomes "1.5", while "1,2,3" becomes
                    // "1.2,3" and fails to parse.
                    stringToConvert = stringToConvert.replaceFirst(",", ".");
                }

                overlap = Double.parseDouble(stringToConvert);
            } catch (NumberFormatException e) {
                // Unparseable text is logged and saved as an overlap of zero, not ignored.
                overlap = 0.0;
                FileLog.e("OverlayActivity", "String-Double cast exception. String was: " +
                        valueInput.getText());
                e.printStackTrace();
            }

            // Converts from the display unit back to meters, the reverse of the conversion used in
            // onCreate.
            double overlapInMeters = UnitHandlerSingleton.getInstance(this).convertDistanceFromUnit(overlap);

            UserSettingsSingleton.getInstance().setAllowedOverlap(overlapInMeters);
        }

        // finish runs whether or not a value was saved, so the exit button always closes the
        // screen.
        finish();
    }

    /**
     * Shows the unit name so the number in the input is read in the right unit.
     */
    public final void refreshLabel() {
        labelView.setText(UnitHandlerSingleton.getInstance(this).getDistanceUnit());
    }
}
