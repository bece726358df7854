/*
 * Tests the navigation screen for a freshly opened job, driving it with synthetic samples from the
 * tablet helper. Each test starts from the same state: the setup opens a job, records its id and
 * checks the intent that starts the navigation service. The tests then drive until a condition
 * holds and read the gauges, database rows, published state broadcasts and static display values.
 * Database reads reopen and release the handler each time, so they can be polled inside wait
 * conditions. After each test the helper closes the screen.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.R;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigation.NavigationService;
import hu.ralnovik.navigation.NavigationState;
import hu.ralnovik.shutdown.ShutdownService;
import hu.ralnovik.singletons.NavigationVariablesSingleton;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CustomDialog;
import unnamed.JobItem;
import unnamed.LocationItem;

/** A new job opened into the navigation screen and driven with the default (sensor) source. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest extends FreshAppTest {

    private final TabletDrive tablet = new TabletDrive();
    private final Application app = tablet.app;
    private NavigationActivity activity;
    private long jobId;

    /** A new job on the navigation screen; the screen starts the navigation service for it. */
    @Before
    public void openNewJob() throws Exception {
        activity = tablet.openNewJob("Field 7");
        // The job id is read back from the singleton's current line, so the new job must already
        // be the current line once the screen is open.
        jobId = NavigationVariablesSingleton.getInstance().getCurrentLine().getLineId();
        // These checks target the service start the screen issued. The -1 defaults make a missing
        // JOB_ID or NAVIGATION_MODE extra fail instead of passing silently.
        assertEquals(NavigationService.class.getName(), tablet.serviceStart.getComponent().getClassName());
        assertEquals(jobId, tablet.serviceStart.getLongExtra("JOB_ID", -1));
        assertEquals(0, tablet.serviceStart.getIntExtra("NAVIGATION_MODE", -1));
    }

    @After
    public void closeScreen() {
        // Runs after every test, including failed ones, so the next test does not inherit a
        // running screen.
        tablet.close();
    }

    /** Drives straight ahead. */
    private void drive(int samples) throws InterruptedException {
        tablet.drive(0f, 9.8f, samples);
    }

    /**
     * The wait can end without the condition holding. That is why the callers assert the same
     * condition again right afterwards.
     */
    private void driveUntil(BooleanSupplier done) throws InterruptedException {
        tablet.driveUntil(0f, 9.8f, done);
    }

    private static double number(TextView view) {
        // Commas become dots so that a locale with a decimal comma still parses: "5,3" gives 5.3.
        // Text that is not a number throws NumberFormatException and fails the test.
        return Double.parseDouble(view.getText().toString().replace(',', '.'));
    }

    private JobItem savedJob() {
        // Each call takes a fresh read under its own open and release. A polling lambda therefore
        // sees rows written since the last check.
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        db.openDatabase();
        JobItem job = db.getJob(jobId);
        db.releaseDatabase();
        return job;
    }

    private List<LocationItem> jobLocations() {
        DatabaseHandler db = DatabaseHandler.getInstance(app);
        db.openDatabase();
        List<LocationItem> rows = db.getJobLocations(jobId);
        db.releaseDatabase();
        return rows;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        OptionsTestSupport.idle();
    }

    @Test
    public void positionMovesFromTheDefaultSource() throws Exception {
        // The count is taken before driving, so the test only passes if at least one new car
        // position is placed.
        int placed = S3GlobalDefinitions.carCoordsCount;
        driveUntil(() -> S3GlobalDefinitions.carCoordsCount > placed);
        assertTrue(S3GlobalDefinitions.carCoordsCount > placed);
        double x = S3GlobalDefinitions.carX;
        double y = S3GlobalDefinitions.carY;
        // The position is compared with the straight-line distance from the snapshot. For example,
        // a move from (0, 0) to (3, 4) is exactly 5 and does not yet pass.
        driveUntil(() -> Math.hypot(S3GlobalDefinitions.carX - x, S3GlobalDefinitions.carY - y) > 5);
        assertTrue("car from " + x + ", " + y + " to " + S3GlobalDefinitions.carX + ", " + S3GlobalDefinitions.carY,
                Math.hypot(S3GlobalDefinitions.carX - x, S3GlobalDefinitions.carY - y) > 5);
    }

    @Test
    public void gaugesShowDistanceSpeedTimeAndAreaAndAreSaved() throws Exception {
        // The wait needs both values because the distance and area gauges can update at different
        // moments.
        driveUntil(() -> number(activity.pathMonitor.gauge.getValueText()) > 5
                && number(activity.controlPanel.gauge.firstText) > 0);
        assertTrue(activity.pathMonitor.gauge.getValueText().getText() + " m", number(activity.pathMonitor.gauge.getValueText()) > 5);
        assertTrue(activity.controlPanel.gauge.firstText.getText() + " ha", number(activity.controlPanel.gauge.firstText) > 0);
        assertTrue(number(activity.speedMonitor.gauge.getValueText()) > 0);
        // Sixty-one minutes after the start the time gauge reads 1:01.
        activity.timeDurationMonitor.startTime -= 61 * 60000L;
        activity.timeDurationMonitor.updateDisplay();
        OptionsTestSupport.idle();
        assertEquals("1:01", activity.timeDurationMonitor.gauge.getValueText().getText().toString());

        // The database is polled until the saved job reflects the duration. Only then are the
        // other saved totals checked.
        OptionsTestSupport.waitFor(() -> savedJob().getDurationSeconds() == 61);
        JobItem job = savedJob();
        assertTrue(job.getWeight() > 5);
        assertTrue(job.getSpeed() > 0);
        assertTrue(job.getCultivatedArea() > 0);

        // A click on the distance gauge sets it back to zero.
        activity.pathMonitor.gauge.performClick();
        OptionsTestSupport.waitFor(() -> number(activity.pathMonitor.gauge.getValueText()) == 0);
    }

    @Test
    public void jobLocationRowsFollowTheLineDisplay() throws Exception {
        // The last stored row of a new job must have the line display on.
        driveUntil(() -> !jobLocations().isEmpty());
        List<LocationItem> rows = jobLocations();
        assertFalse(rows.isEmpty());
        assertTrue(rows.get(rows.size() - 1).isLineOn());

        click(R.id.round_linedisplay_button);
        int before = rows.size();
        // At least two rows must be added after the click, not one. This leaves room for a row
        // already under way when the button was pressed, so the newest row reflects the toggled
        // state.
        driveUntil(() -> jobLocations().size() > before + 1);
        rows = jobLocations();
        assertTrue(rows.size() > before);
        assertFalse(rows.get(rows.size() - 1).isLineOn());
    }

    @Test
    public void menuOpensAndCloses() {
        // The same button both opens and closes the sliding menu.
        click(R.id.round_slider_appear_button);
        assertTrue(activity.menuView.slidingLayer.isOpened());
        click(R.id.round_slider_appear_button);
        assertFalse(activity.menuView.slidingLayer.isOpened());
    }

    @Test
    public void nightViewToggles() {
        // The current mode is recorded rather than assumed, so the test holds whether the previous
        // state was day or night.
        boolean day = S3GlobalDefinitions.nightMode;
        click(R.id.round_nightview_button);
        assertEquals(!day, S3GlobalDefinitions.nightMode);
        click(R.id.round_nightview_button);
        assertEquals(day, S3GlobalDefinitions.nightMode);
    }

    /**
     * In the default mode (AB straight) a start shows the A button; A, B a distance later, and the
     * guidance runs until the guidance button pauses it.
     */
    @Test
    public void guidanceStartsAndStops() throws Exception {
        // The listener collects every state broadcast from here on, and `last` reads the most
        // recent one.
        List<Intent> published = OptionsTestSupport.listen(IntentFilters.NAVIGATION_STATE_INTENT);
        drive(4);
        assertTrue(activity.menuView.guidanceActive);
        // While guidance is active, this click leads to the A reference button becoming available.
        click(R.id.round_guidance_button);
        driveUntil(() -> pressable(activity.menuView.refAButton));
        assertTrue(pressable(activity.menuView.refAButton));
        click(R.id.round_ref_a_point_button);
        driveUntil(() -> pressable(activity.menuView.refBButton));
        assertTrue(pressable(activity.menuView.refBButton));
        click(R.id.round_ref_b_point_button);
        driveUntil(() -> pressable(activity.menuView.guidanceButton));
        assertTrue(pressable(activity.menuView.guidanceButton));
        assertEquals(NavigationState.NAVIGATION_INFO_PROVIDING.getValue(), last(published));

        // A second click on the guidance button pauses guidance. The button stays pressable so
        // guidance can be resumed.
        click(R.id.round_guidance_button);
        drive(4);
        assertEquals(NavigationState.NAVIGATION_GUIDING_PAUSED.getValue(), last(published));
        assertTrue(pressable(activity.menuView.guidanceButton));
    }

    /** A menu button the user can press: shown and enabled. */
    private static boolean pressable(View button) {
        return button.getVisibility() == View.VISIBLE && button.isEnabled();
    }

    private static int last(List<Intent> published) {
        // Returns -1 when the extra is missing. It throws if nothing was published, which also
        // fails the test.
        return published.get(published.size() - 1).getIntExtra("NAVIGATION_STATE", -1);
    }

    /**
     * Shut down from the menu and confirm twice (shut down, job done): the shutdown service stops
     * the position source and the navigation service and tells the screen, which closes. Its
     * onDestroy ends the process (System.exit), so the test leaves the service undestroyed.
     */
    @Test
    public void shutDownClosesTheScreen() throws Exception {
        click(R.id.round_shutdown_button);
        ((CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        ((CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        // Robolectric only records service starts, so the test takes the recorded intent and
        // checks it asked for a complete shutdown.
        Intent shutdown = shadowOf(app).getNextStartedService();
        assertEquals(ShutdownService.class.getName(), shutdown.getComponent().getClassName());
        assertTrue(shutdown.getBooleanExtra("IS_COMPLETE_SHUTDOWN", false));

        // The service is built by hand from the recorded intent so that its start command actually
        // runs.
        Robolectric.buildService(ShutdownService.class, shutdown).create().startCommand(0, 1);
        OptionsTestSupport.idle();
        // The stop request for the navigation service is the first stop recorded after the
        // shutdown command.
        assertEquals(NavigationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(tablet.positions.isRunning());
        assertTrue(activity.isFinishing());
    }
}
