/*
 * Drives the BSC section-control setup screen under Robolectric against a simulated ESP controller
 * with four sections and firmware 19.5. Choosing the BSC variant makes the app request the
 * controller's network; once it is joined, the controller's version and section count reach
 * BSCConfigurationSingleton and the section row. The test then checks the firmware update offer
 * and the sprayer-settings launch. It also checks that saving sends the text-protocol settings to
 * the controller and stores the configuration. The controller started by the test is handed to
 * EspTestSupport.stop after each test.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.EspSectionControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SectionControlActivity2Test extends FreshAppTest {

    EspSectionControllerStandIn controller;

    @After
    public void tearDown() {
        EspTestSupport.stop(controller);
    }

    @Test
    public void bscControllerJoinsShowsItsVersionAndTakesTheSections() throws Exception {
        controller = EspTestSupport.startController(4, 19.5f);
        EspTestSupport.joinedTo("HomeNet");
        UserSettingsSingleton.getInstance().setVehicleWidth(12.0);
        SectionControlActivity2 activity = Robolectric.buildActivity(SectionControlActivity2.class).setup().get();

        // Spinner position 1 is the BSC variant, as the next assert confirms; idling first lets
        // the posted selection callback run.
        activity.variantSpinner.setSelection(1);
        OptionsTestSupport.idle();
        assertEquals(BSCVariants.BSC, activity.currentVariant);
        // the app asks Android for the controller's access point; Android joins it
        OptionsTestSupport.waitFor(EspTestSupport::networkRequested);
        // Only after Android reports the join to "BSC" can the version request reach the
        // controller.
        EspTestSupport.reportJoined("BSC");

        // connected: the version is asked for and the section row follows the controller's four
        OptionsTestSupport.waitFor(() -> BSCConfigurationSingleton.getInstance().getThreshold() == 19.5f
                && activity.sectionEditTexts[4].getVisibility() == View.GONE);
        // Both conditions of the wait arrive asynchronously. Index 4 is the fifth section field,
        // hidden because the controller has four, while index 3 stays visible.
        assertEquals("BSC", UserSettingsSingleton.getInstance().getSsid());
        assertEquals(View.VISIBLE, activity.sectionEditTexts[3].getVisibility());
        assertEquals(activity.getString(R.string.text_connection_state_connected),
                ((TextView) activity.findViewById(R.id.connectionStateTextView)).getText().toString());
        // 19.5 is older than the firmware the app wants: it offers the update
        Dialog update = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the most recently shown dialog, which here must be the firmware
        // update offer.
        assertTrue(update.isShowing());
        assertEquals(activity.getString(R.string.firmware_update_with_dialog_title),
                ((TextView) update.findViewById(android.R.id.text1)).getText().toString());
        update.dismiss();
        // the BSC's own sprayer settings
        activity.findViewById(R.id.sprayerSettingsButton).performClick();
        // The settings button starts SprayerSpecificConfigurationActivity with open mode 7, read
        // back from the started intent.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SprayerSpecificConfigurationActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(7, settings.getIntExtra("ACTIVITY_OPEN_MODE", -1));

        ((EditText) activity.findViewById(R.id.sectionWidthEditText)).setText("3");
        // The width 3 is applied to every section. With the lock checked and a save, the activity
        // must finish.
        activity.findViewById(R.id.confirmAllWidthEditButton).performClick();
        activity.widthLockCheckBox.setChecked(true);
        activity.saveButton.performClick();
        assertTrue(activity.isFinishing());

        // the text protocol settings reach the controller
        OptionsTestSupport.waitFor(() -> "1".equals(controller.getSetting("SWSECMAST")));
        // Saving sends settings asynchronously, so the test first waits for SWSECMAST and only
        // then reads the other two keys.
        assertEquals("0", controller.getSetting("INVMODE"));
        assertEquals("0", controller.getSetting("MASTINVMODE"));
        // Clearing the instance makes getInstance build a new configuration, so the asserts below
        // check the stored values rather than the in-memory ones.
        BSCConfigurationSingleton.instance = null;
        BSCConfigurationSingleton saved = BSCConfigurationSingleton.getInstance();
        assertEquals(BSCVariants.BSC, saved.getVariants());
        assertEquals(4, saved.getSectionCount());
        assertEquals("3000_3000_3000_3000", saved.getSectionString());
        assertTrue(saved.isActive());
        assertEquals(19.5f, saved.getThreshold(), 0f);
    }
}
