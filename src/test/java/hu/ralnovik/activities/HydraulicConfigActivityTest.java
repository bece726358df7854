/*
 * Robolectric tests of the hydraulic settings screen. Changes to the enable box and to a coil's
 * valve spinner are saved into `UserSettingsSingleton` as a config string. That string is parsed
 * back with `HydraulicCoilItemsHandler`, and a reopened screen must show the same state. Two
 * enabled coils on one valve must disable saving, and unchecking and rechecking a coil must not
 * lose its valve.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import hu.ralnovik.compoundcontrols.hydrauliccontrol.HydraulicCoilItemsHandler;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HydraulicConfigActivityTest extends FreshAppTest {

    @Test
    public void controlStateAndValveMappingAreKept() {
        // The config string is captured first so the test can prove that saving actually changed
        // it.
        String before = UserSettingsSingleton.getInstance().getHydraulicControlConfig();
        HydraulicConfigActivity activity = Robolectric.buildActivity(HydraulicConfigActivity.class).setup().get();
        OptionsTestSupport.idle();
        boolean enabled = activity.enableCheckBox.isChecked();
        // The stored state is inverted rather than set to a fixed value, so the check holds
        // whichever value the fresh app starts with.
        activity.enableCheckBox.setChecked(!enabled);
        // The first coil gets valve 7, which no other enabled coil uses.
        activity.rowItems.get(0).setChecked(true);
        // Spinner position 7 is saved as valve 7 and restored as position 7 below, so here a
        // position equals the valve number.
        activity.rowItems.get(0).spinner.setSelection(7);
        OptionsTestSupport.idle();
        assertTrue(activity.saveButton.isEnabled());
        activity.saveButton.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(!enabled, UserSettingsSingleton.getInstance().isHydraulicControlState());
        String after = UserSettingsSingleton.getInstance().getHydraulicControlConfig();
        assertNotEquals(before, after);
        // Parsing the saved string with the same handler checks the stored form itself, not just
        // the screen's fields.
        HydraulicCoilItemsHandler saved = new HydraulicCoilItemsHandler(after);
        assertTrue(saved.getValves().get(0).isEnabled());
        assertEquals(7, saved.getValves().get(0).getValve());

        HydraulicConfigActivity reopened = Robolectric.buildActivity(HydraulicConfigActivity.class).setup().get();
        OptionsTestSupport.idle();
        assertEquals(!enabled, reopened.enableCheckBox.isChecked());
        // The reopened screen rebuilds its rows from the saved config, so coil 0 must come back on
        // position 7.
        assertEquals(7, reopened.rowItems.get(0).spinner.getSelectedItemPosition());

        // Two enabled coils on the same valve clash, and saving is refused.
        reopened.rowItems.get(1).setChecked(true);
        reopened.rowItems.get(1).spinner.setSelection(7);
        OptionsTestSupport.idle();
        // A clash is reported by disabling the save button, with no dialog. The reopened screen is
        // left unsaved.
        assertFalse(reopened.saveButton.isEnabled());
    }

    @Test
    public void uncheckingAndRecheckingACoilKeepsItsValve() {
        HydraulicConfigActivity activity = Robolectric.buildActivity(HydraulicConfigActivity.class).setup().get();
        OptionsTestSupport.idle();
        activity.rowItems.get(0).setChecked(true);
        activity.rowItems.get(0).spinner.setSelection(7);
        OptionsTestSupport.idle();
        activity.rowItems.get(0).setChecked(false);
        OptionsTestSupport.idle();
        activity.rowItems.get(0).setChecked(true);
        OptionsTestSupport.idle();

        assertEquals(7, activity.rowItems.get(0).spinner.getSelectedItemPosition());
        // Both the spinner and the handler's valve list must keep 7. A row that showed 7 while its
        // model was reset would fail the second assert.
        assertEquals(7, activity.coilItemsHandler.getValves().get(0).getValve());
    }
}
