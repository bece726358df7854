/*
 * Builds a dialog-style help and about screen with the app name and installed version, a button
 * that opens the FAQ page in a viewer, one that starts an e-mail to the support address, and one
 * that closes the screen. The title and the help_and_about layout are put in place by
 * setupContent, and onCreate then looks up the views inside that layout and wires the button
 * listeners.
 */
package hu.ralnovik.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.sync.FileLog;

/**
 * Help and about screen of the options menu: a short guide to the main screens, the FAQ page and
 * the support e-mail, and the version of the app.
 */
public class HelpAndAboutActivity extends DefaultDialogActivity {

    public TextView versionText;
    public Button faqButton;
    public Button mailButton;
    public Button closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The views looked up below belong to the help_and_about layout that setupContent adds, so
        // the parent's onCreate must run before any findViewById here.
        super.onCreate(savedInstanceState);

        versionText = findViewById(R.id.help_about_version);
        // With an app name of "Tracker" and a version name of "2.4", this shows "Tracker V2.4";
        // when the version cannot be read, the text ends in " V".
        versionText.setText(getResources().getString(R.string.app_name) + " V" + getVersionName());

        faqButton = findViewById(R.id.help_about_faq_button);
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.mgwwwFaqLocation))));
            }
        });

        mailButton = findViewById(R.id.help_about_mail_button);
        mailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with mailto data means only apps that handle mailto links are
                // offered, and the chooser shows them under its own title.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:" + getResources().getString(R.string.software_mail_address)));
                startActivity(Intent.createChooser(emailIntent,
                        getResources().getString(R.string.software_mail_chooser_title)));
            }
        });

        closeButton = findViewById(R.id.help_about_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setupContent() {
        titleView.setText(R.string.help_and_about_title);
        contentContainer.addView(View.inflate(this, R.layout.help_and_about, null));
    }

    /**
     * The version name of the installed package, or an empty string when it cannot be read.
     */
    public final String getVersionName() {
        try {
            // Flags 0 ask the package manager for the basic package info only, which already
            // includes versionName.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.w("HelpAndAboutActivity", "version name not found: " + e.getMessage());
            return "";
        }
    }
}
