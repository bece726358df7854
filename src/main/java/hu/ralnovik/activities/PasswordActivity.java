/*
 * Gates the advanced autosteering configuration behind a typed password. Submitting compares the
 * input, case-insensitively, with a fixed string; on a match it opens the dev configuration,
 * stores the unlock flag in user settings and closes itself, otherwise it shows an error line.
 * Cancel just closes the screen.
 */
package hu.ralnovik.activities;

import hu.ralnovik.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hu.ralnovik.usersettings.UserSettingsSingleton;

public class PasswordActivity extends DefaultDialogActivity {

    public EditText passwordInput;

    public Button cancelButton;

    public Button submitButton;

    public TextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        passwordInput = (EditText) findViewById(R.id.password_input);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        errorText = (TextView) findViewById(R.id.password_error_text);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lower-casing the input before the compare makes upper-case typing accepted as
                // well.
                if (passwordInput.getText().toString().toLowerCase().equals("as2020")) {
                    errorText.setVisibility(View.GONE);

                    Intent intent = new Intent(PasswordActivity.this,
                            AutoSteeringDevConfigActivity.class);
                    // The flag is set right after starting the dev screen, so a later
                    // openDevConfig in OptionsActivity skips this password screen.
                    startActivity(intent);
                    UserSettingsSingleton.getInstance().setAdvancedConfigEnabled(true);

                    // Finishing here keeps the password screen out of the back stack, so Back from
                    // the dev configuration returns to the options screen.
                    PasswordActivity.this.finish();

                } else {
                    // A wrong entry keeps the screen open and only reveals the error text; the
                    // input is not cleared.
                    errorText.setVisibility(View.VISIBLE);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordActivity.this.finish();
            }
        });
    }

    @Override
    public void setupContent() {
        // The title is literal text, not a string resource, so it is not translated.
        titleView.setText("Restricted!");
        contentContainer.addView(View.inflate(this, R.layout.password, null));
    }
}
