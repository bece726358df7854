/*
 * Checks that the allowed-overlap value typed into the overlay screen is stored when the exit
 * button is pressed, and that it shows again when the screen is reopened.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hu.ralnovik.R;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayActivityTest extends FreshAppTest {

    @Test
    public void allowedOverlapIsKept() {
        OverlayActivity activity = Robolectric.buildActivity(OverlayActivity.class).setup().get();
        // The comma is typed as the decimal separator, and the stored value must still read as
        // 0.35.
        activity.valueInput.setText("0,35");
        activity.findViewById(R.id.overlay_exit_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0.35, UserSettingsSingleton.getInstance().getAllowedOverlap(), 1e-6);

        OverlayActivity reopened = Robolectric.buildActivity(OverlayActivity.class).setup().get();
        // The reopened field may show either separator, so a comma is turned into a dot before
        // parsing.
        assertEquals(0.35, Double.parseDouble(reopened.valueInput.getText().toString().replace(',', '.')), 1e-6);
    }
}
