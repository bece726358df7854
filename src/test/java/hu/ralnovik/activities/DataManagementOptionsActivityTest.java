/*
 * Checks the Data management grid entry by entry: each button's label, the screen its release
 * starts, and the ACTIVITY_TYPE extra that screen receives.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.OptionsMenuButtonWithIcon;
import hu.ralnovik.obstacle.ObstaclesHandlerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataManagementOptionsActivityTest extends FreshAppTest {

    @Test
    public void eachEntryOpensItsManager() {
        DataManagementOptionsActivity activity = Robolectric.buildActivity(DataManagementOptionsActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.dataMenuOptions);
        Class<?>[] screens = {SessionsAndBoundariesHandlerActivity.class, SessionsAndBoundariesHandlerActivity.class,
                ReferenceLinesHandlerActivity.class, ObstaclesHandlerActivity.class, PrescriptionMapHandlerActivity.class};
        // The two field-manager entries share one screen and differ only by type, 5 for boundaries
        // and 4 for jobs. The value -1 is the getIntExtra default, so the other entries pass
        // whether they carry no type or -1.
        int[] types = {5, 4, -1, -1, -1};
        String[] labels = {"Boundaries", "Jobs", "Reference lines", "Obstacles", "Prescription maps"};
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            OptionsMenuButtonWithIcon button = (OptionsMenuButtonWithIcon) grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], button.button.getText().toString());
            // Calling onButtonReleased directly stands in for the touch. getNextStartedActivity
            // then removes the intent it queued, so each pass reads only its own start.
            button.onButtonReleased(button.button);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getIntExtra("ACTIVITY_TYPE", -1));
        }
    }
}
