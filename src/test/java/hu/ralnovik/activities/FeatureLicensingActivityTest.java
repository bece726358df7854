/*
 * Checks the feature licensing screen against a licence server that refuses every code. The screen
 * shows the device id and four locked features. Submitting a code raises a progress dialog that
 * closes into a server error alert, and a reopened screen still shows nothing unlocked.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import hu.ralnovik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CustomDialog;

/** Feature licensing; the licence server stand-in refuses every code. */
@RunWith(RobolectricTestRunner.class)
public class FeatureLicensingActivityTest extends FreshAppTest {

    /**
     * Shared so the test can set the secure device id and read string resources from the same
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void featuresAndDeviceIdAreShownAndASubmittedCodeIsRefused() {
        // The screen reads ANDROID_ID, so a fixed value makes the shown device id checkable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0ffee0d15ea5");
        FeatureLicensingActivity screen = Robolectric.buildActivity(FeatureLicensingActivity.class).setup().get();

        assertEquals("5a1c0ffee0d15ea5", screen.deviceIdText.getText().toString());
        assertEquals("", screen.licenseKeyText.getText().toString());
        assertEquals(4, screen.featureList.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // The features are numbered 4 to 7 in list order, so row 1 is feature 5.
            assertEquals(Integer.valueOf(4 + i), screen.features.get(i).fourth);
            assertFalse(screen.features.get(i).second);
        }

        // a code for the degrees mode (feature 5)
        View row = screen.featureList.getAdapter().getView(1, null, screen.featureList);
        ((EditText) row.findViewById(R.id.input_field)).setText(" abcd-1234 ");
        // The code is typed with surrounding spaces; the test checks only the refusal, not how the
        // input is trimmed.
        row.findViewById(R.id.button_submit).performClick();
        assertTrue(screen.progressDialog.isShowing());
        // The progress dialog stays up until the looper has run the server answer.
        OptionsTestSupport.idle();

        assertFalse(screen.progressDialog.isShowing());
        CustomDialog.CheckboxDialog answer = (CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.feature_server_error), answer.headerView.getText().toString());
        screen.closeButton.performClick();
        assertTrue(screen.isFinishing());

        // No feature was unlocked.
        screen = Robolectric.buildActivity(FeatureLicensingActivity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            assertFalse(screen.features.get(i).second);
        }
    }
}
