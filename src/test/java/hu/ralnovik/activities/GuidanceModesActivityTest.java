/*
 * Robolectric tests of the guidance-mode screen. The helper `choose` finds a mode's row by mapping
 * each row label back to a mode value. The tests then check that the chosen mode and A-plus angle
 * are stored in `UserSettingsSingleton` and shown again on reopening. They also check that an
 * out-of-range angle is refused with a dialog, and that a headland change made while autosteering
 * is on asks through a checkbox dialog before switching it off.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.navigationmode.NavigationModeHandler;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CustomDialog;

@RunWith(RobolectricTestRunner.class)
public class GuidanceModesActivityTest extends FreshAppTest {

    /** Taps the row of the given mode. */
    private static void choose(GuidanceModesActivity activity, NavigationMode mode) {
        ListView list = activity.modeList;
        NavigationModeHandler modes = NavigationModeHandler.getInstance(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the label they show, turned back into a mode value, so the
            // lookup does not depend on the list's order. Only the first matching row is clicked.
            if (modes.findValueByLabel((String) list.getAdapter().getItem(i)) == mode.getValue()) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, i);
                return;
            }
        }
        // A mode the list does not offer fails the test at once instead of leaving the screen in
        // its previous mode.
        throw new AssertionError("mode not listed: " + mode);
    }

    @Test
    public void modeAndAngleAreKeptAndOutOfRangeAngleRefused() {
        GuidanceModesActivity activity = Robolectric.buildActivity(GuidanceModesActivity.class).setup().get();
        choose(activity, NavigationMode.NAVIGATION_MODE_A_PLUS);
        assertEquals(View.VISIBLE, activity.angleLayout.getVisibility());
        // The comma is typed on purpose. The stored value 45.5 and the reopened text "45.5" show
        // that a comma is taken as the decimal separator and comes back with a point.
        activity.angleInput.setText("45,5");
        activity.confirmButton.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(NavigationMode.NAVIGATION_MODE_A_PLUS.getValue(), UserSettingsSingleton.getInstance().getNavigationModeSetting());
        assertEquals(45.5, UserSettingsSingleton.getInstance().getHeadingAPlusAngle(), 1e-6);

        GuidanceModesActivity reopened = Robolectric.buildActivity(GuidanceModesActivity.class).setup().get();
        assertEquals("45.5", reopened.angleInput.getText().toString());
        choose(reopened, NavigationMode.NAVIGATION_MODE_A_PLUS);
        // 400 is outside the accepted range. The screen must stay open, a dialog must show, and
        // the stored angle must still be 45.5 from the first pass.
        reopened.angleInput.setText("400");
        reopened.confirmButton.performClick();
        assertFalse(reopened.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(45.5, UserSettingsSingleton.getInstance().getHeadingAPlusAngle(), 1e-6);
    }

    @Test
    public void okInTheShutoffDialogTurnsAutosteeringOff() {
        // Autosteering on and a headland count of 1 are the preconditions for the decrement below
        // to raise the checkbox dialog.
        UserSettingsSingleton.getInstance().setAutosteeringControlState(true);
        UserSettingsSingleton.getInstance().setHeadlandNumberAbStraight(1);
        GuidanceModesActivity activity = Robolectric.buildActivity(GuidanceModesActivity.class).setup().get();
        choose(activity, NavigationMode.NAVIGATION_MODE_AB_MULTI_SURROUNDING);

        activity.decrementButton.performClick();
        ((CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog()).negativeButton.performClick();
        assertTrue(UserSettingsSingleton.getInstance().isAutosteeringControlState());

        // Incrementing and then decrementing again raises a fresh dialog; `getLatestDialog`
        // returns that newest one, and its positive button turns autosteering off.
        activity.incrementButton.performClick();
        activity.decrementButton.performClick();
        ((CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        assertFalse(UserSettingsSingleton.getInstance().isAutosteeringControlState());
    }
}
