/*
 * Checks that general settings store the length and speed units and the menu item checkboxes,
 * announce the unit change once, and that the unit handler then converts with the new units.
 * openWithSections opens the units and extra sections first, since the spinners and the checkbox
 * sit in them.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.Spinner;

import hu.ralnovik.R;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsActivityTest extends FreshAppTest {

    private static GeneralSettingsActivity openWithSections() {
        GeneralSettingsActivity activity = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        // Clicking the two titles opens the sections; idle lets them lay out before views are
        // looked up.
        activity.unitsTitle.performClick();
        activity.extraTitle.performClick();
        OptionsTestSupport.idle();
        return activity;
    }

    @Test
    public void unitsAndMenuItemsAreKeptAndReachTheGauges() {
        List<Intent> unitChanges = OptionsTestSupport.listen(IntentFilters.UNIT_SELECTION_CHANGED_INTENT);
        // The distance unit label is read before any change so it can be compared after saving.
        String metric = UnitHandlerSingleton.getInstance(RuntimeEnvironment.getApplication()).getDistanceUnit();

        GeneralSettingsActivity activity = openWithSections();
        ((Spinner) activity.findViewById(R.id.spinnerLength)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinnerSpeed)).setSelection(1);
        // checkBox13 starts checked, and clearing it turns off showHelp in the menu visibility
        // settings.
        CheckBox configurations = activity.findViewById(R.id.checkBox13);
        assertTrue(configurations.isChecked());
        configurations.setChecked(false);
        OptionsTestSupport.idle();
        activity.findViewById(R.id.configOk).performClick();
        OptionsTestSupport.idle();

        assertTrue(activity.isFinishing());
        // Position 1 of each spinner is stored as unit 1.
        assertEquals(1, UserSettingsSingleton.getInstance().getLengthUnit());
        assertEquals(1, UserSettingsSingleton.getInstance().getSpeedUnit());
        assertEquals(1, unitChanges.size());
        assertFalse(UserSettingsSingleton.getInstance().getMenuVisibilityConfig().showHelp);

        // The gauges read their units through the unit handler: feet and mph now.
        UnitHandlerSingleton units = UnitHandlerSingleton.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(metric.equals(units.getDistanceUnit()));
        // One distance unit converts to 3.2808399 and a speed of 100 to 62.1371192, within 1e-6.
        assertEquals(3.2808399, units.convertDistanceToUnit(1.0), 1e-6);
        assertEquals(62.1371192, units.convertSpeedToUnit(100.0), 1e-6);

        // Reopening reads the stored settings back into the spinners and the checkbox.
        GeneralSettingsActivity reopened = openWithSections();
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinnerLength)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) reopened.findViewById(R.id.spinnerSpeed)).getSelectedItemPosition());
        assertFalse(((CheckBox) reopened.findViewById(R.id.checkBox13)).isChecked());
    }
}
