/*
 * Tests the newsletter sign-up screen, opened from the main menu. The list server's base URL and
 * the position source are stored in settings before the main menu is built. A helper types an
 * address, taps subscribe and returns the refusal dialog's header. This exercises empty, blank and
 * malformed addresses and a withheld consent before any request is sent. A valid, padded address
 * is then posted, and the test checks the JSON body, the authorization header and the saved flags.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import hu.ralnovik.R;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standins.HttpStandIn;
import standins.MailchimpStandIn;
import unnamed.CustomDialog;

/** Newsletter sign-up, posted to the list API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsletterSubscriptionActivityTest extends FreshAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks subscribe and returns the message shown, closing its dialog. */
    private static String refusal(NewsletterSubscriptionActivity screen, String email) {
        // This only works for inputs the screen refuses. It expects a dialog to appear, and it
        // closes that dialog so the next call finds its own.
        screen.emailInput.setText(email);
        screen.subscribeButton.performClick();
        CustomDialog.CheckboxDialog dialog = (CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog();
        String message = dialog.headerView.getText().toString();
        dialog.positiveButton.performClick();
        return message;
    }

    @Test
    public void addressIsSubscribedAndEmptyOrMalformedOnesAreRefused() throws Exception {
        try (MailchimpStandIn mailchimp = new MailchimpStandIn()) {
            SharedPreferences prefs = app.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE);
            // `commit` writes synchronously, so the URL is stored before the screens read it.
            prefs.edit().putString("MAILCHIMP_BASE_URL", mailchimp.baseUrl()).commit();
            // The main menu offers the newsletter while an MG receiver is the position source
            // (a source other than the gyroscope, as in the receiver tests).
            UserSettingsSingleton.getInstance().useGyroscopeGps = false;
            UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.btn_subscribe_newsletter).performClick();
            // The main menu may start other activities first, so intents are skipped until the one
            // for the newsletter screen. An intent without a component is skipped as well.
            Intent open = shadowOf(main).getNextStartedActivity();
            while (open.getComponent() == null
                    || !open.getComponent().getClassName().equals(NewsletterSubscriptionActivity.class.getName())) {
                open = shadowOf(main).getNextStartedActivity();
            }
            final NewsletterSubscriptionActivity screen =
                    Robolectric.buildActivity(NewsletterSubscriptionActivity.class, open).setup().get();
            // Opening the screen marks the newsletter as shown.
            assertTrue(prefs.getBoolean("NEWSLETTER_SHOWN", false));

            String notValid = app.getString(R.string.email_not_valid);
            assertEquals(notValid, refusal(screen, ""));
            assertEquals(notValid, refusal(screen, "   "));
            assertEquals(notValid, refusal(screen, "farmer@"));
            assertEquals(notValid, refusal(screen, "farmer.example.com"));
            // With the consent box unchecked, even a valid address is refused. No request reaches
            // the server and no progress dialog stays open.
            screen.newsletterCheckBox.setChecked(false);
            assertEquals(app.getString(R.string.newsletter_accept_required), refusal(screen, "farmer@example.com"));
            assertTrue(mailchimp.requests.isEmpty());
            assertFalse(screen.progressDialog.isShowing());

            screen.newsletterCheckBox.setChecked(true);
            // The surrounding spaces are trimmed before posting, as the stored `email_address`
            // shows.
            screen.emailInput.setText(" farmer@example.com ");
            screen.subscribeButton.performClick();
            // The progress dialog stays up while the post runs. The screen finishing marks the end
            // of the request.
            assertTrue(screen.progressDialog.isShowing());
            OptionsTestSupport.waitFor(screen::isFinishing);
            assertFalse(screen.progressDialog.isShowing());

            HttpStandIn.Request post = mailchimp.requests.get(0);
            assertEquals("POST", post.method);
            assertEquals(MailchimpStandIn.BASE + "/lists/LIST_ID_PLACEHOLDER/members/", post.path);
            // Header names are looked up in lower case, and the credentials are sent as HTTP Basic
            // authorization.
            assertTrue(post.headers.get("authorization").startsWith("Basic "));
            JSONObject member = new JSONObject(post.bodyText());
            assertEquals("farmer@example.com", member.getString("email_address"));
            assertEquals("subscribed", member.getString("status"));
            // A successful sign-up records that the newsletter was handled.
            assertTrue(prefs.getBoolean("NEWSLETTER_HANDLED", false));
        }
    }
}
