/*
 * Checks that the gauge selection screen stores the new visibility of two gauges, announces it
 * with a single broadcast and shows the stored state when opened again. The test flips whatever
 * state the rows start in, so it holds for any default.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.gauge.GaugeType;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GaugeSelectionActivityTest extends FreshAppTest {

    @Test
    public void gaugeVisibilityIsKeptAndAnnounced() {
        List<Intent> changes = OptionsTestSupport.listen(IntentFilters.GAUGE_MONITOR_SELECTION_CHANGED_INTENT);
        GaugeSelectionActivity activity = Robolectric.buildActivity(GaugeSelectionActivity.class).setup().get();
        // Row 0 is the ground speed gauge, row 2 the path length gauge.
        boolean speed = activity.gaugeList.isItemChecked(0);
        // Both states are read before any change so the expected values are their opposites.
        boolean path = activity.gaugeList.isItemChecked(2);
        assertEquals(UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.SPEED), speed);
        activity.gaugeList.setItemChecked(0, !speed);
        activity.gaugeList.setItemChecked(2, !path);
        // Confirming stores both rows and finishes the screen; idle lets the broadcast be
        // delivered.
        activity.findViewById(R.id.gaugeConfirm).performClick();
        OptionsTestSupport.idle();

        assertTrue(activity.isFinishing());
        assertEquals(!speed, UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.SPEED));
        assertEquals(!path, UserSettingsSingleton.getInstance().isGaugeVisible(GaugeType.PATH_LENGTH));
        // Two rows changed, yet only one broadcast is sent.
        assertEquals(1, changes.size());

        // A new screen reads the stored settings, so it must show the flipped rows.
        GaugeSelectionActivity reopened = Robolectric.buildActivity(GaugeSelectionActivity.class).setup().get();
        assertEquals(!speed, reopened.gaugeList.isItemChecked(0));
        assertEquals(!path, reopened.gaugeList.isItemChecked(2));
        assertFalse(reopened.gaugeList.getAdapter().isEmpty());
    }
}
