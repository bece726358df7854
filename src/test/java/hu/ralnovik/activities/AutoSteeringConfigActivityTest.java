/*
 * Drives the three-tab autosteering setup screen and checks two things: what lands in the settings
 * singleton and which text frames are written to the steering controller link. Each test starts
 * from a new settings instance with control enabled and frame recording on. The recorded list is
 * cleared just before the action under test, so frames sent while the screen opens are not
 * counted. Main-looper idling after builds and tab clicks lets fragment switches and broadcasts
 * finish before fields are read. The test-tab path also feeds a controller answer through the
 * message parser and reads what the tab shows.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import hu.ralnovik.fragments.AutoSteeringTestFragment;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.unithandler.UnitHandlerSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.AutoSteeringConfig;
import unnamed.MessageBroadcaster;

/** Autosteering setup, its three tabs, and the frames the steering controller gets. */
@RunWith(RobolectricTestRunner.class)
public class AutoSteeringConfigActivityTest {

    /** Frames written to the steering controller link, as text. */
    private List<String> frames;

    /**
     * Nulling the instance makes getInstance build a new one, so settings from an earlier test do
     * not leak. Control is enabled and saved before any activity is built, so the screen opens
     * with its enable box ticked.
     */
    @Before
    public void setUp() {
        UserSettingsSingleton.instance = null;
        frames = GpsTestSupport.recordLinkFrames();
        AutoSteeringConfig config = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        config.isControlEnabled = true;
        UserSettingsSingleton.getInstance().saveAutosteeringConfig(config);
    }

    @Test
    public void valuesOfEachTabAreSavedAndSentToTheController() {
        List<Intent> broadcasts = OptionsTestSupport.listen(IntentFilters.CONFIGURATION_CHANGED_INTENT);

        AutoSteeringConfigActivity activity = Robolectric.buildActivity(AutoSteeringConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.enableCheckBox.isChecked());

        // The install tab is shown first, so its fields are edited before switching tabs. The axle
        // distance is typed in the current length unit, which is why the expected value below goes
        // through convertDistanceFromUnit.
        activity.installFragment.valueEdit1.setText("3.000");
        activity.installFragment.directionSpinner.setSelection(1);
        activity.installFragment.progressSeekBar.setProgress(40);

        activity.generalTabButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The angle-limit box and its input on the general tab become the trailed-implement flag
        // and its minimum turning diameter.
        activity.generalFragment.angleLimitCheckBox.setChecked(true);
        activity.generalFragment.angleInput.setText("12");

        // Cleared after the typing and tab switch, so frames.get(0) is the first frame the save
        // writes.
        frames.clear();
        activity.saveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AutoSteeringConfig saved = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        double axle = UnitHandlerSingleton.getInstance(activity).convertDistanceFromUnit(3.0);
        assertEquals(axle, saved.axleDistance, 1e-4);
        assertTrue(saved.isWheelAngleSensorOnRightWheel);
        assertEquals(40, saved.torque);
        assertTrue(saved.hasTrailedImplement);
        assertEquals(12f, saved.implementMinTurningDiameter, 1e-4);
        // The trailed implement's diameter (12) sets the angles; the sensor is on the right wheel.
        double joint = saved.cvAxleJointDistance;
        // A diameter of 12 gives a radius of 6, shifted by half the joint distance either way. For
        // example, an axle of 3 m and a joint of 0 give −26.57° and 26.57°. The smaller radius
        // yields the negative bound here.
        assertEquals(-Math.toDegrees(Math.atan2(axle, 6 - joint / 2)), saved.minTurningAngleInDegree, 1e-3);
        assertEquals(Math.toDegrees(Math.atan2(axle, 6 + joint / 2)), saved.maxTurningAngleInDegree, 1e-3);

        // The first frame of the save carries the torque of 40. A SAVE frame comes somewhere in
        // between, and the last frame is the full config starting with "$CFG,".
        assertEquals("$AST,6,TRQ,40\r\n", frames.get(0));
        assertTrue(frames.contains("$AST,4,SAVE\r\n"));
        assertTrue(frames.get(frames.size() - 1).startsWith("$CFG,"));
        assertEquals(1, broadcasts.size());
        assertTrue(activity.isFinishing());
    }

    /**
     * Idling after the build and again after the tab click commits each fragment transaction, so
     * testFragment is set when callers use it.
     */
    private AutoSteeringConfigActivity openTestTab() {
        AutoSteeringConfigActivity activity = Robolectric.buildActivity(AutoSteeringConfigActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.testTabButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void testTabSendsAngleStartStopAndShowsTheControllerAnswer() {
        AutoSteeringConfigActivity activity = openTestTab();
        AutoSteeringTestFragment test = activity.testFragment;

        frames.clear();
        test.targetInput.setText("5");
        test.sendAngleButton.performClick();
        assertTrue(frames.contains("$AST,4,SAVE\r\n"));
        // Sending an angle first writes SAVE, then ends with the angle frame and START in that
        // order.
        assertEquals("$AST,8,ANG,5.0\n\r\n", frames.get(frames.size() - 2));
        assertEquals("$AST,5,START\r\n", frames.get(frames.size() - 1));

        test.stopButton.performClick();
        assertEquals("$AST,4,STOP\r\n", frames.get(frames.size() - 1));

        // The controller's answer comes in through the message parser.
        new MessageBroadcaster(activity, null).handleBytes("$AST,6,RA,3.5".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3.50", test.tvMeasuredAngle.getText().toString());
        // The error is measured minus target: 3.5 − 5 = −1.5, shown with two decimals.
        assertEquals("-1.50", test.tvAngleError.getText().toString());
        assertEquals(2, test.measuredEntries.size());
    }

    @Test
    public void sendWithoutATargetAngleSendsNoAngle() {
        AutoSteeringConfigActivity activity = openTestTab();
        AutoSteeringTestFragment test = activity.testFragment;

        frames.clear();
        test.targetInput.setText("");
        test.sendAngleButton.performClick();
        // With an empty target neither an angle frame nor START is written; other frames are not
        // checked.
        assertTrue(frames.stream().noneMatch(f -> f.contains(",ANG,") || f.contains("START")));
    }

    @Test
    public void helpScreenGoesBack() {
        AutoSteeringHelpActivity help = Robolectric.buildActivity(AutoSteeringHelpActivity.class).setup().get();
        help.backButton.performClick();
        assertTrue(help.isFinishing());
    }
}
