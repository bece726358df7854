/*
 * Drives the wheel angle calibration, tilt calibration and tilt compensation screens under
 * Robolectric. It checks both the frames the app sends to the steering controller and the values
 * left in the user settings. Controller replies come in through controllerAnswers and tilt
 * readings through tilt, and both drain the main looper so the screen sees them before the next
 * click.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AutoSteeringConfig;
import unnamed.MessageBroadcaster;

/** Wheel angle calibration and tilt calibration. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivitiesTest {

    /**
     * Frames the app sent, in sending order; the assertions read either the first ones or the
     * latest one.
     */
    private List<String> frames;

    @Before
    public void setUp() {
        // Clearing the singleton makes getInstance build fresh settings, so stored values from one
        // test do not leak into the next.
        UserSettingsSingleton.instance = null;
        frames = GpsTestSupport.recordLinkFrames();
    }

    /**
     * Frames the payload with its own length, as the app's outgoing frames look (e.g. "RA,24.5"
     * becomes "$AST,7,RA,24.5"), and hands it to MessageBroadcaster as if it came from the link.
     */
    private void controllerAnswers(String payload) {
        new MessageBroadcaster(RuntimeEnvironment.getApplication(), null)
                .handleBytes(("$AST," + payload.length() + "," + payload).getBytes());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wheelAngleCalibrationStoresTheMeasuredAngles() {
        WheelAngleCalibrationActivity activity = Robolectric.buildActivity(WheelAngleCalibrationActivity.class).setup().get();
        assertFalse(activity.saveButton.isEnabled());

        activity.offsetButton.performClick();
        assertEquals("$AST,9,STALLEN,0\r\n", frames.get(0));
        assertEquals("$AST,6,OFFSET\r\n", frames.get(1));
        activity.confirmOffsetButton.performClick();

        // The angle reported last is what the next button press stores: 24.5 goes out as PWA,24.50
        // with two decimals, and the length 9 counts "PWA,24.50".
        controllerAnswers("RA,24.5");
        activity.positiveAngleButton.performClick();
        assertEquals("$AST,9,PWA,24.50\r\n", frames.get(frames.size() - 1));

        controllerAnswers("RA,-27");
        activity.negativeAngleButton.performClick();
        assertEquals("$AST,10,NWA,-27.00\r\n", frames.get(frames.size() - 1));

        activity.startCalibrationButton.performClick();
        assertEquals("$AST,3,CAL\r\n", frames.get(frames.size() - 1));
        assertFalse(activity.saveButton.isEnabled());
        // Advances the looper clock by 114 seconds so the delayed step after CAL runs; before it
        // the save button is still off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(114));
        assertTrue(activity.saveButton.isEnabled());
        assertEquals("$AST,9,STALLEN,1\r\n", frames.get(frames.size() - 1));

        activity.saveButton.performClick();
        AutoSteeringConfig saved = UserSettingsSingleton.getInstance().getAutosteeringConfig();
        assertEquals(24.5, saved.maxTurningAngleInDegree, 1e-4);
        assertEquals(-27.0, saved.minTurningAngleInDegree, 1e-4);
        // The test expects each correction value to be the angle's magnitude divided by 30, e.g.
        // 24.5/30 ≈ 0.8167 and 27/30 = 0.9.
        assertEquals(24.5 / 30, saved.positiveAngleCorrectionValue, 1e-4);
        assertEquals(27.0 / 30, saved.negativeAngleCorrectionValue, 1e-4);
        assertTrue(activity.isFinishing());
    }

    private void tilt(double x, double y) {
        Intent intent = IntentFilters.TILT_MESSAGE.createIntent();
        intent.putExtra("TILT_X_RAW", x);
        intent.putExtra("TILT_Y_RAW", y);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tiltCalibrationTakesTwoSamplesAndStoresTheOffsets() {
        TiltCalibrationActivity activity = Robolectric.buildActivity(TiltCalibrationActivity.class).setup().get();
        assertFalse(activity.saveButton.isEnabled());

        // The reading sent before start is the one sample1 takes, and the second reading is what
        // sample2 takes.
        tilt(1.0, 2.0);
        activity.startButton.performClick();
        activity.sample1Button.performClick();
        tilt(3.0, -4.0);
        activity.sample2Button.performClick();
        assertTrue(activity.saveButton.isEnabled());

        // The stored offsets are the negated mean of the two samples: x = -(1+3)/2 = -2 and y =
        // -(2-4)/2 = 1. Applied to the reading (3, -4), they give 1.00 and -3.00.
        tilt(3.0, -4.0);
        assertEquals("1.00", activity.calibratedXView.getText().toString());
        assertEquals("-3.00", activity.calibratedYView.getText().toString());

        activity.saveButton.performClick();
        assertEquals(-2.0f, UserSettingsSingleton.getInstance().getTiltOffsetX(), 1e-6);
        assertEquals(1.0f, UserSettingsSingleton.getInstance().getTiltOffsetY(), 1e-6);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tiltCompensationSavesTheFilterSettings() {
        TiltCompensationConfigActivity activity = Robolectric.buildActivity(TiltCompensationConfigActivity.class).setup().get();
        activity.xSeekBar.setProgress(50);
        activity.ySeekBar.setProgress(30);
        activity.okButton.performClick();

        assertEquals(50, UserSettingsSingleton.getInstance().getTiltFilteringPercent());
        assertEquals(30, UserSettingsSingleton.getInstance().getTiltReactionTimePercent());
        // Setting both bars and pressing OK stores the two percentages and a derived factor, which
        // the test expects to be 0.225 for 50 and 30.
        assertEquals(0.225f, UserSettingsSingleton.getInstance().getUtilsFastDefaultPosFactor(), 1e-6);
        assertTrue(activity.isFinishing());
    }
}
