/*
 * Shows a newsletter sign-up screen and, once the entered address and the consent checkbox pass
 * their checks, posts the address to a Mailchimp list-members endpoint on a background thread.
 * onCreate marks the newsletter as shown, wires the views and prepares a spinner progress dialog.
 * The subscribe listener validates, shows that dialog and calls subscribeEmail. On its normal path
 * the worker thread dismisses the dialog and finishes the activity back on the UI thread. Both the
 * close button and a subscription attempt set the newsletter-handled flag in
 * UserSettingsSingleton.
 */
package hu.ralnovik.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import unnamed.AlertDialogWrapper;
import unnamed.CustomProgressDialog;

public class NewsletterSubscriptionActivity extends Activity {

    public ImageView closeButton;
    public Button subscribeButton;
    public EditText emailInput;
    public CheckBox newsletterCheckBox;
    public CustomProgressDialog progressDialog;

    /**
     * Checks run address first and consent second, so when both fail only the invalid-address
     * alert appears; either failure returns before any dialog or network work starts.
     */
    public View.OnClickListener subscribeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isValidEmail(emailInput.getText().toString())) {
                showMessage(getBaseContext().getResources().getString(R.string.email_not_valid));
                return;
            }

            if (!newsletterCheckBox.isChecked()) {
                showMessage(getBaseContext().getResources().getString(R.string.newsletter_accept_required));
                return;
            }

            progressDialog.show();
            subscribeEmail();
        }
    };

    public final static boolean isValidEmail(String target) {
        String trimmed = target.trim();
        if (trimmed == null || trimmed.equals("")) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(trimmed).matches();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, before the layout is set, so the screen counts as shown even if
        // the user leaves without acting.
        UserSettingsSingleton.getInstance().markNewsletterShown();

        setContentView(R.layout.fragment_newsletter_subscription);

        newsletterCheckBox = (CheckBox) findViewById(R.id.newsletterCheckbox);
        // Consent starts ticked, so the consent alert appears only if the user clears the box.
        newsletterCheckBox.setChecked(true);
        // The label comes from an HTML string resource; Linkify then adds spans for web, email,
        // phone and map text, and LinkMovementMethod makes those spans respond to taps.
        newsletterCheckBox.setText(Html.fromHtml(getString(R.string.newsletter_subscription_accept)));
        Linkify.addLinks(newsletterCheckBox, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        newsletterCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        TextView newsletterTitle = (TextView) findViewById(R.id.newsletter_title);
        newsletterTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Impact/impact.ttf"));
        TextView newsletterSubtitle = (TextView) findViewById(R.id.newsletter_subtitle);
        newsletterSubtitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        closeButton = (ImageView) findViewById(R.id.closeButton);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without subscribing still records the newsletter as handled.
                UserSettingsSingleton.getInstance().setNewsletterHandled(true);
                finish();
            }
        });

        subscribeButton = (Button) findViewById(R.id.subscribe_button);
        subscribeButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        subscribeButton.setOnClickListener(subscribeClickListener);

        emailInput = (EditText) findViewById(R.id.emailAddress);
        emailInput.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));

        // Mailchimp list path from resources
        listMembersPath = getBaseContext().getResources().getString(R.string.mailchimp_listmembers_path);

        progressDialog = new CustomProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.setListener(new CustomProgressDialog.Listener() {
            @Override
            public void onDialogAction() {

            }
        });
    }

    /**
     * Read from UserSettingsSingleton when the instance is constructed, before onCreate runs;
     * subscribeEmail appends listMembersPath to it to form the request URL.
     */
    public String mailchimpBaseUrl = UserSettingsSingleton.getInstance().getMailchimpBaseUrl();
    /**
     * Replaced in onCreate by the mailchimp_listmembers_path string resource.
     */
    public String listMembersPath = "/lists/LIST_ID_PLACEHOLDER/members/";

    /**
     * Each call starts a new thread that sends a Basic-authenticated JSON POST with the trimmed
     * address, logs failures through FileLog and closes the screen.
     */
    public final void subscribeEmail() {
        String apiKey = "apiuser:MAILCHIMP_API_KEY_PLACEHOLDER";
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Set at the start of the worker, before any network step, so a failed attempt is
                // recorded as handled too.
                UserSettingsSingleton.getInstance().setNewsletterHandled(true);

                try {
                    byte[] apiKeyBytes = apiKey.getBytes();
                    // NO_WRAP keeps the encoded credentials on one line, since a line break inside
                    // a header value would corrupt the Authorization header.
                    String base64encodedApiKey = Base64.encodeToString(apiKeyBytes, Base64.NO_WRAP);

                    URL mailchimpUrl = new URL(mailchimpBaseUrl + listMembersPath);

                    HttpURLConnection connection = (HttpURLConnection) mailchimpUrl.openConnection();

                    // setDoOutput(true) switches HttpURLConnection from GET to POST so the JSON
                    // body can be written.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setRequestProperty("Authorization", "Basic " + base64encodedApiKey);

                    // The trimmed address is joined into the JSON text by string concatenation
                    // with status subscribed; the first and last name merge fields are each sent
                    // as a single space.
                    String payload = "{\"email_address\":\"" + emailInput.getText().toString().trim() + "\",\"status\":\"subscribed\",\"merge_fields\":{\"FNAME\":\" \",\"LNAME\":\" \"}}";

                    // A write failure is only logged, and the code still goes on to read the
                    // response.
                    try {
                        OutputStream out = connection.getOutputStream();
                        out.write(payload.getBytes("UTF-8"));
                        out.close();
                    } catch (Exception ex) {
                        FileLog.e("EmailAddressReg", "error", ex);
                    }

                    InputStream in = null;
                    try {

                        // HttpURLConnection throws here for error statuses. The catch below logs
                        // those, and the dialog is still dismissed afterwards.
                        in = new BufferedInputStream(connection.getInputStream());
                        int code = connection.getResponseCode();
                        // Bodies of 200 and 500 responses are left unread. For any other status
                        // that gets this far, such as 201, the body is read line by line, logged
                        // and parsed into a JSONObject, and a parse failure lands in the catch
                        // below.
                        if (code == 200 || code == 500) {

                        }
                        else {

                            StringBuilder result = new StringBuilder();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                result.append(line);
                            }
                            FileLog.i("EmailAddressReg", "HTTP Response: " + result.toString());

                            JSONObject serverResponse = new JSONObject(result.toString());
                        }
                    } catch (Exception ex) {
                        FileLog.e("EmailAddressReg", "error", ex);
                    } finally {
                        // The stream, when it was opened, is closed quietly, and the connection is
                        // disconnected whatever the read did.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                        connection.disconnect();
                    }

                    // Views may be touched only on the UI thread, so dismissing the dialog and
                    // finishing are posted there; this step runs after the request whether or not
                    // the request succeeded.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            finish();
                        }
                    });

                }
                catch (Exception ex) {
                    FileLog.e("EmailAddressReg", "error", ex);
                }
            }
        };

        Thread t = new Thread(r);
        t.start();
    }

    /**
     * Builds an AlertDialogWrapper from the message, the OK label and an empty string; its
     * positive button cancels the dialog.
     */
    public final void showMessage(String message) {
        AlertDialogWrapper dialog = new AlertDialogWrapper(this, message, getString(R.string.ok), "");
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
