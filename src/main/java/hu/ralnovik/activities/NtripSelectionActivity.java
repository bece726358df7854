/*
 * Hosts an NtripSettingsFragment in a dialog with apply and cancel buttons. setupContent places
 * the fragment into ntrip_settings_holder. Apply saves its settings, calls restartServiceIfRunning
 * and closes, while cancel closes without saving.
 */
package hu.ralnovik.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import hu.ralnovik.R;
import hu.ralnovik.fragments.NtripSettingsFragment;
import hu.ralnovik.sync.FileLog;

import androidx.fragment.app.FragmentTransaction;

public class NtripSelectionActivity extends DefaultDialogActivity {

    public NtripSettingsFragment settingsFragment;
    public Button applyButton;
    public Button cancelButton;

    @Override
    public void setupContent() {
        titleView.setText(R.string.ntrip_connection_settings);
        contentContainer.addView(View.inflate(this, R.layout.activity_ntrip_selection, null));

        settingsFragment = new NtripSettingsFragment(true);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.ntrip_settings_holder, settingsFragment);
        // commit schedules the transaction rather than running it at once, so the fragment's views
        // may not exist right after this returns.
        trans.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        FileLog.i("NtripSelectionActivity", "onCreate");

        super.onCreate(savedInstanceState);

        applyButton = (Button)findViewById(R.id.confirmButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply does nothing until setupContent has created the fragment; settings are
                // saved before the restart call.
                if (settingsFragment != null) {
                    settingsFragment.saveSettings();
                    settingsFragment.restartServiceIfRunning();
                    finish();
                }
            }
        });

        cancelButton = (Button)findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
