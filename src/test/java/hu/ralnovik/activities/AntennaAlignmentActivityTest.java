/*
 * Checks the antenna offset screen. A horizontal offset over its limit keeps the screen open,
 * shows the limit note and resets the left field to "0.0". Valid offsets are stored in the
 * settings singleton, sent as one configuration-changed broadcast and shown again when the screen
 * reopens.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import hu.ralnovik.R;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AntennaAlignmentActivityTest extends FreshAppTest {

    @Test
    public void offsetsAreKeptAndOutOfRangeIsRefused() {
        List<Intent> changes = OptionsTestSupport.listen(IntentFilters.CONFIGURATION_CHANGED_INTENT);
        AntennaAlignmentActivity activity = Robolectric.buildActivity(AntennaAlignmentActivity.class).setup().get();

        // The horizontal offset may be at most 1.5 m: the value is refused and the field reset.
        activity.leftValue.setText("2.5");
        // The right value is set once and stays through both clicks, so the second save stores 2.0
        // as the vertical offset along with the corrected left value.
        activity.rigthValue.setText("2.0");
        activity.findViewById(R.id.doneButton).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewLeftOffsetMax).getVisibility());
        assertEquals("0.0", activity.leftValue.getText().toString());

        activity.leftValue.setText("0.75");
        activity.findViewById(R.id.doneButton).performClick();
        // Idling runs the queued main-looper work, including broadcast delivery, before the change
        // count is checked.
        OptionsTestSupport.idle();
        assertTrue(activity.isFinishing());
        assertEquals(0.75, UserSettingsSingleton.getInstance().getAntennaHorisontalOffset(), 1e-6);
        assertEquals(2.0, UserSettingsSingleton.getInstance().getAntennaVerticalOffset(), 1e-6);
        assertEquals(1, changes.size());

        AntennaAlignmentActivity reopened = Robolectric.buildActivity(AntennaAlignmentActivity.class).setup().get();
        // The reopened fields may show a comma as decimal separator, so commas become points
        // before parsing. The left field is found here by its layout id.
        assertEquals(0.75, Double.parseDouble(((EditText) reopened.findViewById(R.id.editTextLeftValue)).getText().toString().replace(',', '.')), 1e-6);
        assertEquals(2.0, Double.parseDouble(reopened.rigthValue.getText().toString().replace(',', '.')), 1e-6);
    }
}
