/*
 * Checks the machine size screen. On confirm, the width and centre offset are parsed, accepting a
 * comma or a dot as the decimal mark, and saved into UserSettingsSingleton. A reopened screen
 * shows the saved width. Choosing degrees mode without licence feature 5 hides the confirm button
 * and shows a notice. A width that cannot be parsed leaves the previous width in place.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import hu.licencing.api.featureLicense.SecureSharedPreferences;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SizeAndAlignmentActivityTest extends FreshAppTest {

    @Test
    public void machineSizesAreKeptAndDegreesModeStaysLocked() {
        SizeAndAlignmentActivity activity = Robolectric.buildActivity(SizeAndAlignmentActivity.class).setup().get();
        OptionsTestSupport.idle();
        assertEquals(View.VISIBLE, activity.confirmButton.getVisibility());
        activity.valueFieldC.setText("6,5");
        activity.valueFieldE.setText("0.25");
        activity.confirmButton.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(6.5, UserSettingsSingleton.getInstance().getVehicleWidth(), 1e-6);
        assertEquals(0.25, UserSettingsSingleton.getInstance().getCenterOffset(), 1e-6);
        // Only the sizes change; the machine type stays 0.
        assertEquals(0, UserSettingsSingleton.getInstance().getMachineType());

        SizeAndAlignmentActivity reopened = Robolectric.buildActivity(SizeAndAlignmentActivity.class).setup().get();
        // The field may show a comma decimal, so it is turned into a dot before parsing.
        assertEquals(6.5, Double.parseDouble(reopened.valueFieldC.getText().toString().replace(',', '.')), 1e-6);

        // Feature 5 is not licensed: choosing degrees shows the notice and hides the confirm button.
        assertFalse(SecureSharedPreferences.getInstance().hasValidFeature(5));
        // Spinner position 1 is degrees mode, which feature 5 would have to license.
        reopened.modeSpinner.setSelection(1);
        OptionsTestSupport.idle();
        assertEquals(View.INVISIBLE, reopened.confirmButton.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unparseableWidthKeepsThePreviousWidth() {
        UserSettingsSingleton.getInstance().setVehicleWidth(4.0);
        SizeAndAlignmentActivity activity = Robolectric.buildActivity(SizeAndAlignmentActivity.class).setup().get();
        OptionsTestSupport.idle();
        // "-" is not a number: the screen still finishes, and the width set earlier (4.0) is kept.
        activity.valueFieldC.setText("-");
        activity.confirmButton.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(4.0, UserSettingsSingleton.getInstance().getVehicleWidth(), 1e-6);
    }
}
