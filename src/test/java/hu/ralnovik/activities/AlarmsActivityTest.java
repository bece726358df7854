/*
 * Drives the alarms settings screen and reads the results back from the settings singleton. A save
 * with any unparsable number is refused as a whole, leaving the screen open and the settings
 * unchanged. A good save stores every field, sends one model-selection change broadcast and closes
 * the screen, and a reopened screen shows the stored values. A second test sets the length unit to
 * 1 and checks that typed distances are converted on the way in and back on the way out.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import hu.ralnovik.R;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmsActivityTest extends FreshAppTest {

    @Test
    public void alarmsAreKeptAndBadNumbersRefused() {
        // Registered before the activity is built, so any broadcast during setup or either save is
        // counted by the final size check.
        List<Intent> changes = OptionsTestSupport.listen(IntentFilters.MODEL_SELECTION_CHANGED_INTENT);
        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        OptionsTestSupport.idle();
        // The starting state is captured so the refused save can be compared with it, and so the
        // later toggle is the opposite of whatever the fresh settings hold.
        boolean fieldLeaving = activity.fieldLeavingCheckBox.isChecked();
        float distanceBefore = (float) UserSettingsSingleton.getInstance().getAlarmFieldLeaveDistance();

        // A text the code cannot parse stops the whole save.
        activity.fieldLeavingCheckBox.setChecked(!fieldLeaving);
        activity.fieldLeavingEdit.setText("abc");
        activity.saveButton.performClick();
        // The checkbox was flipped, yet the enabled flag is unchanged, so nothing from the form is
        // written when one number fails.
        assertFalse(activity.isFinishing());
        assertEquals(fieldLeaving, UserSettingsSingleton.getInstance().isAlarmFieldLeaveEnabled());
        assertEquals(distanceBefore, UserSettingsSingleton.getInstance().getAlarmFieldLeaveDistance(), 1e-6);

        activity.fieldLeavingEdit.setText("25.5");
        // "Guard" is the second sound.
        ((Spinner) activity.findViewById(R.id.spinner_field_leaving)).setSelection(1);
        activity.bscPressureDeviationEdit.setText("15");
        OptionsTestSupport.idle();
        activity.saveButton.performClick();
        OptionsTestSupport.idle();

        assertTrue(activity.isFinishing());
        assertEquals(!fieldLeaving, UserSettingsSingleton.getInstance().isAlarmFieldLeaveEnabled());
        assertEquals(25.5, UserSettingsSingleton.getInstance().getAlarmFieldLeaveDistance(), 1e-6);
        // Spinner position 1 is expected to store sound id 93; the reopened screen below maps id
        // 93 back to position 1.
        assertEquals(93, UserSettingsSingleton.getInstance().getAlarmFieldLeaveSoundId());
        assertEquals(15, UserSettingsSingleton.getInstance().getAlarmMaxBscPressureDeviationPercentage());
        // One broadcast for the one accepted save; the refused save sent none.
        assertEquals(1, changes.size());

        // A second instance reads only from the singleton, so these checks show what was actually
        // stored.
        AlarmsActivity reopened = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        assertEquals("25.5", reopened.fieldLeavingEdit.getText().toString());
        assertEquals(!fieldLeaving, reopened.fieldLeavingCheckBox.isChecked());
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinner_field_leaving)).getSelectedItemPosition());
    }

    @Test
    public void distancesTypedInFeetAreStoredInMeters() {
        // Unit 1 makes the screen read distances as feet. With a foot of 0.3048 m, 32.8 gives
        // 9.997 m and 3.3 gives 1.006 m, both within the 0.01 tolerance of 10.0 and 1.0.
        UserSettingsSingleton.getInstance().setLengthUnit(1);
        AlarmsActivity activity = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        activity.fieldLeavingEdit.setText("32.8");
        activity.navigationDeviationEdit.setText("3.3");
        activity.saveButton.performClick();

        assertEquals(10.0, UserSettingsSingleton.getInstance().getAlarmFieldLeaveDistance(), 0.01);
        assertEquals(1.0, UserSettingsSingleton.getInstance().getAlarmAutosteerDeviationValue(), 0.01);
        AlarmsActivity reopened = Robolectric.buildActivity(AlarmsActivity.class).setup().get();
        // Converting the stored 9.99744 m back to feet gives 32.8 again, so the field shows what
        // was typed.
        assertEquals("32.8", reopened.fieldLeavingEdit.getText().toString());
    }
}
