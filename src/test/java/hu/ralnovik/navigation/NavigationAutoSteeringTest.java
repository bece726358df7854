/*
 * Tests the autosteering service end to end, by broadcasting location fixes and reading the frames
 * it sends over the link, and then checks the calculator and log recorder on their own. Each
 * service is started against a straight line north along x = 0 and is stopped after its test.
 * Fixes are delivered by a local broadcast followed by idling the main looper, so each fix is
 * handled before the next line runs. Steering angle frames are parsed back out of the recorded
 * text to compare sides and sizes.
 */
package hu.ralnovik.navigation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import hu.ralnovik.activities.GpsTestSupport;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.log.AsLogRecorder;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import math.geom2d.Point2D;
import math.geom2d.line.Line2D;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AsLogSample;
import unnamed.MessageBroadcaster;
import unnamed.ParcelablePoint;

/** Steering while driving, the calculator's rules and the log recorder. */
@RunWith(RobolectricTestRunner.class)
public class NavigationAutoSteeringTest {

    /**
     * Link frames collected by GpsTestSupport. Tests clear it and then compare it to the exact
     * frames they expect.
     */
    private List<String> frames;
    /**
     * Every service started here, so tearDown can stop any a test left running.
     */
    private final List<NavigationAutoSteeringService> services = new ArrayList<>();

    @Before
    public void setUp() {
        UserSettingsSingleton.instance = null;
        frames = GpsTestSupport.recordLinkFrames();
    }

    @After
    public void tearDown() {
        for (NavigationAutoSteeringService service : services) {
            service.stopService();
        }
    }

    private NavigationAutoSteeringService startService() {
        NavigationAutoSteeringService service = new NavigationAutoSteeringService(RuntimeEnvironment.getApplication());
        // Receivers must be registered before any fix is broadcast, or the service never sees the
        // fixes.
        service.registerReceivers();
        // A 200 m straight line north along x = 0, so a fix's x value is its side offset from the
        // line.
        service.setCurve(Arrays.asList(new Point2D(0, 0), new Point2D(0, 200)));
        services.add(service);
        return service;
    }

    private void fix(double x, double y, float speed) {
        Location location = new Location("test");
        location.setSpeed(speed);
        // Bearing 0 is due north, along the line.
        location.setBearing(0f);
        Intent intent = IntentFilters.NEW_FILTERED_LOCATION_EVENT_INTENT.createIntent();
        intent.putExtra("COORDINATE", location);
        intent.putExtra("COORDINATE_IN_METER", new ParcelablePoint(x, y));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        // Runs the queued broadcast delivery on the main looper now, so the fix is handled before
        // the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The angle of the last angle frame, e.g. "$AST,8,ANG,5.0\n\r\n" gives 5.0. */
    private double lastAngle() {
        for (int i = frames.size() - 1; i >= 0; i--) {
            String f = frames.get(i);
            // 5 is the length of ",ANG,", so the angle text starts right after the marker. trim
            // removes the trailing line ends.
            int at = f.indexOf(",ANG,");
            if (at >= 0) {
                return Double.parseDouble(f.substring(at + 5).trim());
            }
        }
        throw new AssertionError("no angle frame in " + frames);
    }

    private double driveAlongsideTheLine(double sideOffset) {
        NavigationAutoSteeringService service = startService();
        for (int i = 0; i < 5; i++) {
            // Five fixes at 2 m/s, at y = 10, 12, 14, 16 and 18, each the same side offset from
            // the line.
            fix(sideOffset, 10 + i * 2.0, 2f);
        }
        // Stopped and removed here, so the next call starts a fresh service and tearDown does not
        // stop this one again.
        service.stopService();
        services.remove(service);
        return lastAngle();
    }

    @Test
    public void angleCommandsFollowTheGuidanceOffset() {
        double right = driveAlongsideTheLine(0.5);
        double left = driveAlongsideTheLine(-0.5);
        // Offsets on opposite sides of the line give angles of opposite sign.
        assertTrue("right " + right + ", left " + left, right * left < 0);
        double nearer = driveAlongsideTheLine(0.2);
        // A smaller offset on the same side gives an angle of the same sign but smaller size.
        assertTrue("0.2 m " + nearer + ", 0.5 m " + right, nearer * right > 0 && Math.abs(nearer) < Math.abs(right));
        assertTrue(Math.abs(right) <= 30 && Math.abs(left) <= 30);
        // A speed frame carries the 2 m/s fix speed with two decimals.
        assertTrue(frames.contains("$AST,8,SPD,2.00\r\n"));
    }

    @Test
    public void slowFixStopsSteeringAndBadFixQualityStops() {
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        // Gyroscope use is turned off and a specific GPS source is chosen before the service
        // starts, so the fix-quality broadcast below leads to one STOP frame.
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode());
        NavigationAutoSteeringService service = startService();

        frames.clear();
        Intent rare = IntentFilters.NMEA_MESSAGE_RARE.createIntent();
        rare.putExtra("FIX_QUALITY", 5);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(rare);
        shadowOf(Looper.getMainLooper()).idle();
        // The rare NMEA message with fix quality 5 produces exactly one STOP frame and nothing
        // else.
        assertEquals(Arrays.asList("$AST,4,STOP\r\n"), frames);

        // Below the minimum speed nothing is sent, and while autosteering is on one stop goes out.
        frames.clear();
        fix(0.5, 10, 0.5f);
        assertTrue(frames.isEmpty());
        NavigationVariablesSingleton.getInstance().setFlag(true);
        // Two slow fixes while the flag is set still produce one STOP, not one per fix.
        fix(0.5, 11, 0.5f);
        fix(0.5, 12, 0.5f);
        assertEquals(Arrays.asList("$AST,4,STOP\r\n"), frames);
        // Resets the shared flag so later tests do not start with autosteering on.
        NavigationVariablesSingleton.getInstance().setFlag(false);
    }

    @Test
    public void curveIsKeptUntilThePositionDriftsOffIt() {
        NavigationAutoSteeringService service = startService();
        List<Point2D> line = Arrays.asList(new Point2D(0, 0), new Point2D(0, 200));
        List<Point2D> far = Arrays.asList(new Point2D(50, 0), new Point2D(50, 200));
        service.setCurve(far);
        // While the position has not left the current line, a new curve is ignored and the
        // calculator keeps its points.
        assertEquals(line, service.calculator.points);

        // 5 m off the line the curve is dropped, and the next one is taken.
        fix(5, 10, 2f);
        service.setCurve(far);
        assertEquals(far, service.calculator.points);
    }

    @Test
    public void wheelAngleAnswerIsRecordedAsTheMeasuredAngle() {
        NavigationAutoSteeringService service = startService();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(IntentFilters.AS_LOG_RECORDING_START_INTENT.createIntent());
        // The wheel-angle answer "$AST,6,RA,2.5" is fed in as raw bytes, as if it came over the
        // link. Idling the looper delivers the result.
        new MessageBroadcaster(RuntimeEnvironment.getApplication(), null).handleBytes("$AST,6,RA,2.5".getBytes());
        shadowOf(Looper.getMainLooper()).idle();

        fix(0.2, 10, 2f);
        fix(0.2, 12, 2f);
        AsLogRecorder recorder = service.calculator.logRecorder;
        assertTrue(recorder.recording);
        assertTrue(recorder.sampleCount >= 2);
        // The last sample's measured angle is the 2.5 from the link answer, and its distance is
        // the 0.2 m fix offset, sign aside.
        assertEquals(2.5, recorder.records.get(recorder.records.size() - 1).measuredAngle, 1e-9);
        assertEquals(0.2, Math.abs(recorder.records.get(recorder.records.size() - 1).signedDistance), 1e-6);
    }

    @Test
    public void calculatorRules() {
        NavigationAutoSteeringCalculator calculator = new NavigationAutoSteeringCalculator();
        Point2D a = new Point2D(0, 0);
        Point2D b = new Point2D(0, 10);

        // No pivot offset: the position is the pivot.
        Point2D[] same = NavigationAutoSteeringCalculator.recalculatePosition(a, b, 0, 0, 0);
        assertArrayEquals(new Point2D[]{a, b}, same);
        // A null first point gives a null result instead of a pair.
        assertNull(NavigationAutoSteeringCalculator.recalculatePosition(null, b, 0, 0, 0));

        // The segment closest to the pivot is chosen.
        calculator.setPoints(Arrays.asList(new Point2D(0, 0), new Point2D(0, 10), new Point2D(10, 10)));
        // (8, 11) is 1 m from the segment (0,10) to (10,10) but about 8.06 m from the end of (0,0)
        // to (0,10), so the second segment is picked.
        Line2D closest = calculator.findClosestLine(new Point2D(8, 11));
        assertNotNull(closest);
        assertEquals(0, closest.getY1() - 10, 1e-9);
        assertEquals(10, closest.getX2(), 1e-9);

        // The steering angle is atan(axle distance / radius), signed by the side of the line.
        calculator.configuration.axleDistance = 3f;
        calculator.configuration.cvAxleJointDistance = 0f;
        calculator.configuration.isWheelAngleSensorOnRightWheel = false;
        Line2D travel = new Line2D(new Point2D(0, 0), new Point2D(0, 1));
        double leftTurn = calculator.calculateSteeringAngle(new Point2D(-10, 0), 10, travel);
        double rightTurn = calculator.calculateSteeringAngle(new Point2D(10, 0), 10, travel);
        // atan2(3, 10) is about 0.2915 radians, for a 3 m axle distance and a 10 m radius. Centres
        // on either side of a northbound travel line give the same size with opposite signs.
        assertEquals(Math.atan2(3, 10), Math.abs(leftTurn), 1e-9);
        assertEquals(-leftTurn, rightTurn, 1e-9);

        // Work speed is kept one lower than the value set.
        calculator.setWorkSpeed(7);
        // The calculator holds 6 while the settings keep the 7 that was set.
        assertEquals(6, calculator.workSpeed);
        assertEquals(7, UserSettingsSingleton.getInstance().getAutosteeringWorkSpeed());
    }

    @Test
    public void recorderStatistics() {
        AsLogRecorder recorder = new AsLogRecorder();
        // Added before start, so it is not counted.
        recorder.addSample(new AsLogSample(1, 1, 0.001, 0, 2, 0, 0, 0, 0, 0, 3, 0.8, 6));
        assertEquals(0, recorder.sampleCount);

        recorder.start();
        recorder.addSample(new AsLogSample(1, 2, 0.005, 0, 2, 1, 0, 0, 0, 1, 3, 0.8, 6));
        recorder.addSample(new AsLogSample(2, 4, 0.025, 0, 4, 3, 0, 0, 0, 2, 3, 0.8, 6));
        recorder.addSample(new AsLogSample(3, -3, -0.05, 0, 6, 2, 0, 0, 0, 3, 3, 0.8, 6));
        assertEquals(3, recorder.sampleCount);
        // The fifth arguments 2, 4 and 6 average to the asserted 4.0.
        assertEquals(4.0, recorder.avgSpeed, 1e-9);
        // The second arguments 2, 4 and -3 average to 1 and have a minimum of -3.
        assertEquals(1.0, recorder.avgTargetAngle, 1e-9);
        assertEquals(-3.0, recorder.minTargetAngle, 1e-9);
        assertEquals(3.0, recorder.maxMeasuredAngle, 1e-9);
        // The distances 0.005, 0.025 and -0.05 m give one under 1 cm, two under 3 cm, and one over
        // 4 cm by size.
        assertEquals(1, (int) recorder.countBelow1cm.first);
        assertEquals(2, (int) recorder.countBelow3cm.first);
        assertEquals(1, (int) recorder.countAbove4cm.first);
        assertEquals(29.0 / 57.0, recorder.efficiency, 1e-9);
        assertEquals(3.0, recorder.pathLength, 1e-9);

        // Stopping ends recording, so later samples are not counted.
        recorder.stop(false);
        assertTrue(!recorder.recording);
    }
}
