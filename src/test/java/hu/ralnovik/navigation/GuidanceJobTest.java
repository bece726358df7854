/*
 * Each test resets the shared singletons, puts the meter grid's origin at a fixed latitude and
 * longitude, and makes job 7 the current job. It then starts the navigation screen, and the
 * service that screen asks for, with one guidance mode. Made-up positions are broadcast as
 * filtered locations while the main looper clock advances, and the menu buttons switch guidance on
 * and mark the reference points. savedPointTypes polls the database until the reference line is
 * written, and offsetAt reads the signed distance to the nearest guidance line from the info
 * broadcasts. In the traced cases that distance is positive left of a line run from A to B and
 * inside a circle or ring.
 */
package hu.ralnovik.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.R;
import hu.ralnovik.activities.OptionsTestSupport;
import hu.ralnovik.activities.NavigationActivity;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import math.geom2d.Point2D;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.CurveLine;
import unnamed.GpsFix;
import unnamed.JobItem;
import unnamed.ParcelablePoint;

/**
 * A job driven in each guidance mode the settings offer. The navigation screen asks for
 * NavigationService, the points are marked with the screen's menu buttons, and the guidance is
 * read from the service's broadcasts. Positions are made-up filtered fixes in meters; the working
 * width is 6 m, so neighbouring guidance lines are 6 m apart.
 */
@RunWith(RobolectricTestRunner.class)
public class GuidanceJobTest {

    /**
     * Collects every navigation info broadcast from setUp on; offsetAt clears it before each
     * reading.
     */
    private List<Intent> info;
    /**
     * Both controllers stay null until startJob runs, and tearDown skips the null ones.
     */
    private ActivityController<NavigationActivity> screen;
    private ServiceController<NavigationService> service;

    @Before
    public void setUp() {
        // Clearing the singletons makes each test start with default settings, a new database
        // handler and no navigation state left from an earlier test.
        UserSettingsSingleton.instance = null;
        DatabaseHandler.instance = null;
        NavigationVariablesSingleton.instance = null;
        MeterCoordinateSystemCalculator.instance = null;
        NavigationService.serviceRunning = false;
        Location origin = new Location("test");
        origin.setLatitude(47.0753);
        origin.setLongitude(20.0202);
        // The origin fixes the meter grid, so pointToLocation turns the tests' meter coordinates
        // into locations around it.
        MeterCoordinateSystemCalculator.getInstance().updateFromLocation(origin);
        JobItem job = new JobItem();
        // Id 7 is the JobId that savedPointTypes expects on the saved line.
        job.setId(7);
        job.setName("Field 7");
        NavigationVariablesSingleton.getInstance().setCurrentLine(job);
        UserSettingsSingleton.getInstance().setVehicleWidth(6);
        UserSettingsSingleton.getInstance().setAllowedOverlap(0);
        info = OptionsTestSupport.listen(IntentFilters.NAVIGATION_INFO_INTENT);
    }

    /** The last line sent under the extra, or null. */
    private static CurveLine lastLine(List<Intent> intents, String extra) {
        CurveLine line = null;
        for (Intent intent : intents) {
            // Later intents overwrite earlier ones, so the newest line under the extra wins.
            if (intent.hasExtra(extra)) {
                line = intent.getParcelableExtra(extra);
            }
        }
        return line;
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        if (screen != null) {
            screen.destroy();
        }
        // The flag is static; resetting it keeps a running state from reaching the next test.
        NavigationService.serviceRunning = false;
    }

    /** Opens the navigation screen with the mode set in the settings and runs the service it asks for. */
    private NavigationService startJob(NavigationMode mode) {
        // Set before the screen is built, so the screen starts with this mode.
        UserSettingsSingleton.getInstance().setNavigationMode(mode.getValue());
        screen = Robolectric.buildActivity(NavigationActivity.class).setup();
        // Runs the screen's posted work so that its request to start the service is recorded
        // before it is read.
        idle(0);
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NavigationService.class.getName(), request.getComponent().getClassName());
        // startCommand(0, 1) delivers the screen's intent with no flags and start id 1.
        service = Robolectric.buildService(NavigationService.class, request).create().startCommand(0, 1);
        idle(0);
        return service.get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs each task that falls due, so
        // delayed work fires without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One filtered fix at 2 m/s, then 350 ms pass. */
    private void fix(double x, double y) {
        Location location = MeterCoordinateSystemCalculator.getInstance().pointToLocation(new Point2D(x, y));
        location.setSpeed(2f);
        Intent intent = IntentFilters.NEW_FILTERED_LOCATION_EVENT_INTENT.createIntent();
        // The fix carries both the geographic location and the same point in meters.
        intent.putExtra("COORDINATE", location);
        intent.putExtra("COORDINATE_IN_METER", new ParcelablePoint(x, y));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        idle(350);
    }

    /** Drives straight from (x1, y1) to (x2, y2) in steps of about one meter. */
    private void drive(double x1, double y1, double x2, double y2) {
        // Taking the ceiling of the length keeps every step at 1 m or less, and the loop sends
        // steps + 1 fixes including both ends. From (6, 0) to (30, 0) that is 24 steps, with fixes
        // at x = 6, 7, …, 30. The two ends must differ, because zero steps would divide by zero.
        int steps = (int) Math.ceil(Math.hypot(x2 - x1, y2 - y1));
        for (int i = 0; i <= steps; i++) {
            fix(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
    }

    private void press(int buttonId) {
        View button = screen.get().findViewById(buttonId);
        // A hidden or disabled button fails the test here instead of being clicked without effect.
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isEnabled());
        button.performClick();
        idle(0);
    }

    /**
     * Stays at (x, y) until the service reports the distance from the guidance line there; the
     * lines are worked out on other threads.
     */
    private double offsetAt(double x, double y) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            info.clear();
            // Each attempt nudges y by 0.1 mm, far below the tolerances the tests check against.
            fix(x, y + i * 0.0001);
            // The real sleep gives the threads that work out the lines time to finish; idle then
            // delivers their broadcasts.
            Thread.sleep(20);
            idle(0);
            // Readings from the first four attempts are ignored, so the reported distance comes
            // after several fixes at this spot.
            if (i > 3) {
                for (Intent intent : info) {
                    if (intent.hasExtra("NAVIGATION_DISTANCE")) {
                        // The first distance of the attempt is returned; hasExtra was checked, so
                        // the NaN default is not reached.
                        return intent.getDoubleExtra("NAVIGATION_DISTANCE", Double.NaN);
                    }
                }
            }
        }
        // Sixty attempts without a distance fail the test.
        throw new AssertionError("no guidance at " + x + ", " + y);
    }

    /** The point types of the saved reference line of job 7, once the saver task has written it. */
    private List<Integer> savedPointTypes(NavigationMode mode) throws InterruptedException {
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        // Polls up to 1500 times with a 20 ms sleep each, about 30 s in all, because a separate
        // saver task writes the line.
        for (int i = 0; i < 1500; i++) {
            idle(0);
            db.openDatabase();
            try (Cursor line = db.database.rawQuery("SELECT LineId, JobId, NavigationMode FROM ReferenceLines", null)) {
                if (line.moveToFirst()) {
                    // Exactly one line may exist, and it must belong to job 7 and use the expected
                    // mode.
                    assertEquals(1, line.getCount());
                    assertEquals(7, line.getLong(1));
                    assertEquals(mode.getValue(), line.getInt(2));
                    List<Integer> types = new ArrayList<>();
                    // The points' types are returned in Id order.
                    try (Cursor points = db.database.rawQuery("SELECT PointType FROM ReferenceLinePoints WHERE LineId = ? ORDER BY Id",
                            new String[]{line.getString(0)})) {
                        while (points.moveToNext()) {
                            types.add(points.getInt(0));
                        }
                    }
                    return types;
                }
            } finally {
                // finally pairs each openDatabase with a release, also when the method returns or
                // an assertion fails inside.
                db.releaseDatabase();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no reference line saved");
    }

    /** Stores a square field with the job by its four corners, as the field screens do. */
    private void storeField(double size) {
        List<Location> corners = new ArrayList<>();
        // Corners run (0, 0), (size, 0), (size, size), (0, size): a square with its south-west
        // corner at the grid origin.
        for (double[] p : new double[][]{{0, 0}, {size, 0}, {size, size}, {0, size}}) {
            corners.add(MeterCoordinateSystemCalculator.getInstance().pointToLocation(new Point2D(p[0], p[1])));
        }
        GpsFix field = new GpsFix();
        // The same string is set as the job's boundary Uuid below, which links the stored field to
        // the job.
        field.setName("field-uuid");
        field.setLocations(corners);
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.saveBoundary(field);
        db.releaseDatabase();
        // Callers store the field before startJob, so the job already names its field when
        // navigation begins.
        NavigationVariablesSingleton.getInstance().getCurrentLine().setBoundaryUuid("field-uuid");
    }

    /** Guidance on, A at 5 m and B at 30 m along the x axis. */
    private void drawAbLine() {
        // Guidance is switched on at x = 2, A is marked after the fix at x = 5 and B after the fix
        // at x = 30; each drive starts 1 m past where the last one ended.
        drive(0, 0, 2, 0);
        press(R.id.round_guidance_button);
        drive(3, 0, 5, 0);
        press(R.id.round_ref_a_point_button);
        drive(6, 0, 30, 0);
        press(R.id.round_ref_b_point_button);
    }

    @Test
    public void abLineFromTheMenuGuidesAndShiftsWithLineCorrection() throws Exception {
        startJob(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT);
        List<Intent> newLines = OptionsTestSupport.listen(IntentFilters.NAVIGATION_INTENT);
        drawAbLine();
        // Types 1 and 2 are the saved A and B points.
        assertEquals(Arrays.asList(1, 2), savedPointTypes(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT));

        // One meter left of the A-B line, then on the next line 6 m over.
        assertEquals(1.0, offsetAt(35, 1), 0.01);
        // The 1 m offset is shown on the screen in centimetres.
        assertEquals("100 cm", ((TextView) screen.get().findViewById(R.id.textview_distance)).getText().toString());
        assertEquals(0.0, lastLine(newLines, "NAVIGATION_REFERENCE_LINE").startPoint.pointY, 1e-6);
        // At y = 7.5 the nearest line is the one at y = 6, 1.5 m away; at y = 5.5 the same line is
        // 0.5 m the other way, hence the negative sign.
        assertEquals(1.5, offsetAt(45, 7.5), 0.01);
        assertEquals(-0.5, offsetAt(55, 5.5), 0.01);
        assertEquals(6.0, lastLine(info, "NAVIGATION_LINE").startPoint.pointY, 0.01);
        assertNotNull(lastLine(newLines, "NAVIGATION_LINE"));

        // The 10 cm correction while driving along the line: the displayed offset drops by 10 cm
        // and the running total is broadcast.
        List<Intent> corrections = OptionsTestSupport.listen(IntentFilters.LINE_CORRECTION_INTENT);
        press(R.id.round_line_correction_panel_button);
        press(R.id.round_line_correction_four_button);
        assertEquals(-0.1, corrections.get(0).getDoubleExtra("LINE_CORRECTION_VALUE", 0), 1e-6);
        // With the running total at -0.1 m, the -0.5 m seen at y = 5.5 becomes -0.6 m.
        assertEquals(-0.6, offsetAt(60, 5.5), 0.01);
    }

    @Test
    public void autoSteeringSwitchedOnWhileGuidingSteersTheLine() throws Exception {
        startJob(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT);
        UserSettingsSingleton.getInstance().setAutosteeringControlState(true);
        // The broadcast makes the running job take in the changed autosteering setting; the offset
        // must then match the case without steering.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(IntentFilters.CONFIGURATION_CHANGED_INTENT.createIntent());
        drawAbLine();
        assertEquals(1.0, offsetAt(35, 1), 0.01);
    }

    @Test
    public void navigationWritesItsKmlBesideTheAppLog() throws Exception {
        // The log file must exist before navigation starts, because the KML is written beside it.
        FileLog.create();
        startJob(NavigationMode.NAVIGATION_MODE_PIVOT);
        drive(5, 10, 7, 10);
        press(R.id.round_guidance_button);
        drive(8, 10, 11, 10);
        press(R.id.round_ref_a_point_button);
        service.destroy();
        // Cleared so that tearDown does not destroy the service a second time.
        service = null;
        // The KML takes the log's file name with .log replaced by .kml, in the log's folder.
        File kml = new File(FileLog.sTheLogFile.getParentFile(), FileLog.getsLogFilePath().replace(".log", ".kml"));
        String text = new String(Files.readAllBytes(kml.toPath()), StandardCharsets.UTF_8);
        // After the service is destroyed, the file holds the A point's label and ends with the
        // closing tag.
        assertTrue(text, text.contains("A ref.") && text.trim().endsWith("</kml>"));
    }

    @Test
    public void aPlusLineRunsAtTheSetHeadingFromPointA() throws Exception {
        // Set before startJob so that the service uses 90 degrees when it places B.
        UserSettingsSingleton.getInstance().setHeadingAPlusAngle(90);
        startJob(NavigationMode.NAVIGATION_MODE_A_PLUS);
        drive(0, 0, 2, 0);
        press(R.id.round_guidance_button);
        drive(3, 0, 5, 0);
        press(R.id.round_ref_a_point_button);
        // B is placed by the service, 20 m from A at 90 degrees, so the line runs north from (4, 0).
        assertEquals(Arrays.asList(1, 2), savedPointTypes(NavigationMode.NAVIGATION_MODE_A_PLUS));
        // Lines run north at x = 4, 10 and so on; x = 5.5 is 1.5 m east of the first and x = 12 is
        // 2 m east of the second, so both offsets are negative.
        assertEquals(-1.5, offsetAt(5.5, 10), 0.01);
        assertEquals(-2.0, offsetAt(12, 20), 0.01);
    }

    @Test
    public void abCurveRecordsTheDrivenPathAndGuidesAlongItsParallels() throws Exception {
        startJob(NavigationMode.NAVIGATION_MODE_AB_CURVE);
        drive(0, 0, 2, 0);
        press(R.id.round_guidance_button);
        drive(3, 0, 5, 0);
        press(R.id.round_ref_a_point_button);
        // A quarter circle of 30 m radius around (5, 30), then north.
        for (int a = 3; a <= 90; a += 3) {
            fix(5 + 30 * Math.sin(Math.toRadians(a)), 30 - 30 * Math.cos(Math.toRadians(a)));
        }
        for (double y = 30.5; y <= 45; y += 0.5) {
            fix(35, y);
        }
        fix(35, 45.3);
        press(R.id.round_ref_b_point_button);
        List<Integer> types = savedPointTypes(NavigationMode.NAVIGATION_MODE_AB_CURVE);
        assertEquals(1, (int) types.get(0));
        assertEquals(2, (int) types.get(types.size() - 1));
        // The middle point of the recorded path has type 6, between the A (1) and B (2) ends.
        assertEquals(6, (int) types.get(types.size() / 2));

        // Halfway round the bend: 1 m inside the recorded path, and 1 m outside the line 6 m out.
        double s = Math.sin(Math.toRadians(45));
        // Radius 29 lies 1 m inside the recorded 30 m arc, giving +1. Radius 37 lies 1 m beyond
        // the parallel at 36 m, giving -1. Further on, x = 41.5 is 0.5 m east of the parallel at x
        // = 41, which runs 6 m from the path along x = 35.
        assertEquals(1.0, offsetAt(5 + 29 * s, 30 - 29 * s), 0.05);
        assertEquals(-1.0, offsetAt(5 + 37 * s, 30 - 37 * s), 0.05);
        // Past the bend the lines run on north with the recorded path.
        assertEquals(-0.5, offsetAt(41.5, 60), 0.05);
    }

    @Test
    public void pivotGuidesOnCirclesAroundPointA() throws Exception {
        startJob(NavigationMode.NAVIGATION_MODE_PIVOT);
        drive(5, 10, 7, 10);
        press(R.id.round_guidance_button);
        drive(8, 10, 11, 10);
        press(R.id.round_ref_a_point_button);
        // Pivot mode saves only point A.
        assertEquals(Arrays.asList(1), savedPointTypes(NavigationMode.NAVIGATION_MODE_PIVOT));
        // Circles of 6, 12, 18 m around A at (10, 10).
        assertEquals(-1.0, offsetAt(23, 10), 0.05);
        // (23, 10) is 13 m from A, 1 m outside the 12 m circle; (10, 27) is 17 m away, 1 m inside
        // the 18 m circle.
        assertEquals(1.0, offsetAt(10, 27), 0.05);
    }

    @Test
    public void threePointPivotPutsACircleThroughABAndC() throws Exception {
        startJob(NavigationMode.NAVIGATION_MODE_PIVOT3);
        // A is marked near (20, 1), B near (-1, 20) and C near (-20, -1), each about 20 m from the
        // origin.
        drive(20, -6, 20, -4);
        press(R.id.round_guidance_button);
        drive(20, -3, 20, 1);
        press(R.id.round_ref_a_point_button);
        drive(20, 1, 1, 20);
        drive(1, 20, -1, 20);
        press(R.id.round_ref_b_point_button);
        drive(-1, 20, -20, 1);
        drive(-20, 1, -20, -1);
        press(R.id.round_ref_c_point_button);
        // Type 8 marks the third point, C.
        assertEquals(Arrays.asList(1, 2, 8), savedPointTypes(NavigationMode.NAVIGATION_MODE_PIVOT3));
        // A, B and C lie 20 m from (0, 0), so the circles have radii 8, 14, 20, 26 m.
        assertEquals(-1.0, offsetAt(0, -21), 0.1);
        // (0, -21) is 1 m outside the 20 m circle, and (0, 25) is 1 m inside the 26 m one.
        assertEquals(1.0, offsetAt(0, 25), 0.1);
    }

    @Test
    public void roundModeGuidesOnRingsInsideTheStoredField() throws Exception {
        storeField(100);
        startJob(NavigationMode.NAVIGATION_MODE_AB_ROUND);
        drive(50, -3, 50, -1);
        // Guidance starts from (50, -1), just outside the field, with no reference points marked.
        press(R.id.round_guidance_button);
        // Rings 3, 9, 15 m inside the edge.
        assertEquals(-1.0, offsetAt(50, 2), 0.01);
        // (50, 2) is 2 m inside the south edge, 1 m outside the 3 m ring. (50, 10) is 1 m inside
        // the 9 m ring. (14, 50) is 14 m from the west edge, 1 m outside the 15 m ring.
        assertEquals(1.0, offsetAt(50, 10), 0.01);
        assertEquals(-1.0, offsetAt(14, 50), 0.01);
    }

    @Test
    public void surroundingModeGuidesOnTheHeadlandThenOnTheInnerLines() throws Exception {
        storeField(100);
        startJob(NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING);
        drive(50, -3, 50, -1);
        press(R.id.round_guidance_button);
        // The headland line runs 3 m inside the edge.
        assertEquals(-1.0, offsetAt(50, 2), 0.01);
        // From the headland the drive turns in to y = 20, where A and B are marked at about x = 15
        // and x = 40.
        drive(50, 2, 12, 20);
        drive(13, 20, 15, 20);
        press(R.id.round_ref_a_point_button);
        drive(16, 20, 40, 20);
        press(R.id.round_ref_b_point_button);
        assertEquals(Arrays.asList(1, 2), savedPointTypes(NavigationMode.NAVIGATION_MODE_AB_WITH_SURROUNDING));
        press(R.id.round_inner_line_button);
        // The inner lines follow the A-B line at y = 20, so the next one lies at y = 26 and (50,
        // 27) is 1 m north of it.
        assertEquals(1.0, offsetAt(50, 27), 0.01);
    }

    @Test
    public void fieldLeaveAlarmSoundsWhenHeadingOutOfTheStoredField() throws Exception {
        storeField(100);
        UserSettingsSingleton.getInstance().setAlarmFieldLeaveEnabled(true);
        UserSettingsSingleton.getInstance().setAlarmFieldLeaveDistance(15);
        UserSettingsSingleton.getInstance().setAlarmFieldLeaveSoundId(android.media.ToneGenerator.TONE_PROP_BEEP2);
        startJob(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT);
        // Clears tones recorded before this point.
        ShadowToneGenerator.reset();
        // x = 80 leaves 20 m to the east edge, more than the 15 m set above, and no tone may have
        // played yet.
        drive(50, 50, 80, 50);
        Thread.sleep(600);
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        // Then 1 m steps east, 100 ms apart, stop at the first tone; if none has played by x = 94,
        // get(0) fails the test.
        for (int x = 81; x < 95 && ShadowToneGenerator.getPlayedTones().isEmpty(); x++) {
            fix(x, 50);
            Thread.sleep(100);
        }
        assertEquals(android.media.ToneGenerator.TONE_PROP_BEEP2, ShadowToneGenerator.getPlayedTones().get(0).type());
    }
}
