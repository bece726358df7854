/*
 * Checks the developer autosteering screen. It opens showing the stored default look-ahead
 * distance of 7.0, saves edited values to the settings singleton, writes their commands and then
 * SAVE and a "$CFG," frame to the controller link, sends one configuration-changed broadcast and
 * closes.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.AutoSteeringConfig;

/** The developer screen edits the autosteering config, saves it and sends it. */
@RunWith(RobolectricTestRunner.class)
public class AutoSteeringDevConfigActivityTest {

    private List<String> frames;

    @Before
    public void setUp() {
        // A new settings instance per test keeps the defaults the first assertion expects; frame
        // recording starts before the activity can write anything.
        UserSettingsSingleton.instance = null;
        frames = GpsTestSupport.recordLinkFrames();
    }

    @Test
    public void savedValuesAreStoredSentAndAnnounced() {
        List<Intent> broadcasts = OptionsTestSupport.listen(IntentFilters.CONFIGURATION_CHANGED_INTENT);

        AutoSteeringDevConfigActivity activity = Robolectric.buildActivity(AutoSteeringDevConfigActivity.class).setup().get();
        assertEquals("7.0", activity.defaultAheadDistanceEdit.getText().toString());

        // The value is typed with a comma and stored as 5.5, so the screen's parsing accepts a
        // comma as decimal separator.
        activity.defaultAheadDistanceEdit.setText("5,5");
        activity.motorMaxNormSpeedEdit.setText("800");
        activity.invertWheelAngleSensorCheckBox.setChecked(true);
        activity.tiltSyncTimeEdit.setText("60");
        activity.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AutoSteeringConfig saved = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        assertEquals(5.5f, saved.defaultAheadDistanceInMeter, 1e-6);
        assertEquals(800, saved.motorMaxNormSpeed);
        assertTrue(saved.invertWheelAngleSensor);
        assertEquals(60, saved.tiltSyncTime);

        // The save begins with a zero-torque frame, writes the edited settings' commands, and ends
        // with SAVE followed by the full config as the last two frames.
        assertEquals("$AST,5,TRQ,0\r\n", frames.get(0));
        assertTrue(frames.contains("$AST,11,MAXGSPD,800\r\n"));
        assertTrue(frames.contains("$AST,8,INVWAS,1\r\n"));
        assertEquals("$AST,4,SAVE\r\n", frames.get(frames.size() - 2));
        assertTrue(frames.get(frames.size() - 1).startsWith("$CFG,"));
        assertEquals(1, broadcasts.size());
        assertTrue(activity.isFinishing());
    }
}
