/*
 * Drives the Job flow under Robolectric, starting from the main menu. clickJob presses the Job
 * button and takes the intent it started, openJobScreen builds the Job screen from that intent,
 * and openTab builds a tab screen with the Job screen as its parent, so the tab's starts and
 * finish land there. Results travel back by hand: a tab's finish is passed to finishFromChild, and
 * the Job screen's result code and intent are fed to the main menu with receiveResult. Jobs and
 * reference lines are written straight into the shared database. The tests then read back the
 * saved rows, the navigation singleton and the global state machine.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.coordinategenerator.LocationArchiveKMLDriver;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.usersettings.AbstractUserSettingsSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standins.UpdateServerStandIn;

import unnamed.CustomDialog;
import unnamed.JobItem;
import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;

/** The Job screen, a new job, a former job, the sources. */
@RunWith(RobolectricTestRunner.class)
public class JobFlowTest extends FreshAppTest {

    /**
     * Shared database handle; every use here is wrapped in an openDatabase/releaseDatabase pair.
     */
    private DatabaseHandler db;
    private UpdateServerStandIn updates;

    /** The main menu's start asks the update server: a local stand-in that offers no update. */
    @Before
    public void startUpdateServer() throws Exception {
        db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        updates = new UpdateServerStandIn("2.4.5", 246, "none.apk", new byte[0]);
        // commit() writes synchronously, so the URL is stored before any MainActivity is built and
        // runs its start-up update check.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE).edit()
                .putString("UPDATE_SERVER_URL", updates.folderUrl()).commit();
    }

    @After
    public void stopAll() throws Exception {
        // Runs after every test so the local update server does not outlive it.
        updates.close();
    }

    /** The screens an activity started, in order (the updater may add its welcome screen to the main menu's). */
    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent from the queue, so the loop drains
        // it and stops at null; a second call returns an empty list.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    /** The main menu's Job button; the Job screen is then created from the intent it started. */
    private static ShadowActivity.IntentForResult clickJob(MainActivity main) {
        main.jobButton.button.performClick();
        ShadowActivity.IntentForResult job = shadowOf(main).getNextStartedActivityForResult();
        // Request code 1 is what the main menu uses for the Job screen; receiveResult later
        // matches on this same intent.
        assertEquals(1, job.requestCode);
        // Clears the rest of the queue, such as an updater screen, so a later started(main) sees
        // only starts that follow the Job screen's result.
        shadowOf(main).clearNextStartedActivities();
        return job;
    }

    private static JobHandlerActivity openJobScreen(ShadowActivity.IntentForResult job) {
        // setup() runs create, start and resume, so the screen is live and its location handling
        // has begun.
        return Robolectric.buildActivity(JobHandlerActivity.class, job.intent).setup().get();
    }

    /**
     * Robolectric has no tab control: a tab screen is created alone, with the Job screen as its
     * parent (so its starts go through the Job screen). Robolectric's finish() skips the parent, so
     * the tests pass a tab's finish on to finishFromChild as Android does.
     */
    private static <T extends Activity> T openTab(JobHandlerActivity jobScreen, Class<T> tab) {
        T screen = Robolectric.buildActivity(tab, new Intent(jobScreen, tab)).setup().get();
        shadowOf(screen).setParent(jobScreen);
        return screen;
    }

    /**
     * Stores one job at fixed coordinates with a random UUID, so repeated calls give distinct
     * rows; returns the row id the database assigned.
     */
    private long saveJob(String name) {
        JobItem job = new JobItem();
        job.setName(name);
        job.setJobUuid(UUID.randomUUID().toString());
        job.setLatitude(47.0753);
        job.setLongitude(20.0202);
        db.openDatabase();
        long id = db.saveJob(job);
        db.releaseDatabase();
        return id;
    }

    private List<JobItem> savedJobs() {
        db.openDatabase();
        // Returns the saved jobs; the tests compare its size and fields with what they stored.
        List<JobItem> jobs = db.getFilteredJobs(0, "");
        db.releaseDatabase();
        return jobs;
    }

    /** The code's dialogs use the wrapper's (title, button text, negative text) form: the text is on the button. */
    private static CustomDialog.CheckboxDialog latestDialog() {
        // The cast throws ClassCastException if the latest dialog is not a CheckboxDialog, and the
        // next line fails if the dialog was already dismissed.
        CustomDialog.CheckboxDialog dialog = (CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void newJobWaitsForFirstPositionThenSavesAndOpensNavigation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobHandlerActivity jobScreen = openJobScreen(clickJob(main));
        ProgressDialog spinner = jobScreen.progress;

        // the gyroscope simulator is the default source; its fixes come from a timer thread
        OptionsTestSupport.waitFor(() -> NavigationVariablesSingleton.getInstance().getLocation() != null);
        // The first fix moves the global state to "init coordinate received"; its latitude matches
        // the coordinates saveJob also uses, within 1e-3.
        assertEquals(AppStates.APP_STATE_INIT_COORDINATE_RECEIVED, GlobalStateMachine.getInstance().getState());
        assertEquals(47.0753, NavigationVariablesSingleton.getInstance().getLocation().getLatitude(), 1e-3);
        assertFalse(spinner.isShowing());

        // The form is built as a tab of the Job screen, which is why the navigation start is read
        // from the Job screen's queue and not from the form's.
        NewJobActivity form = openTab(jobScreen, NewJobActivity.class);
        form.jobNameInput.setText("Wheat north");
        form.jobDescriptionInput.setText("ORD-7");
        form.jobAddressInput.setText("P-12");
        form.jobNoteInput.setText("first pass");
        form.findViewById(R.id.newJobOkButton).performClick();

        Intent navigation = shadowOf(jobScreen).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        // A new job starts navigation with an empty boundary UUID and a job id of -1 in the
        // intent, not with the saved row's id.
        assertEquals("", navigation.getStringExtra("BOUNDARY_UUID"));
        assertEquals(-1L, navigation.getLongExtra("JOB_ID", 0));
        assertTrue(form.isFinishing());

        List<JobItem> jobs = savedJobs();
        assertEquals(1, jobs.size());
        JobItem saved = jobs.get(0);
        // The saved row is checked field by field against the form's inputs, following the column
        // each input is stored in by the save.
        assertEquals("Wheat north", saved.getAddress());
        assertEquals(form.jobDate, saved.getName());
        assertEquals("ORD-7", saved.getOrderNumber());
        assertEquals("P-12", saved.getPartNumber());
        assertEquals("first pass", saved.getOperation());
        assertEquals(47.0753, saved.getLatitude(), 1e-3);
        // The shared current line points at the row just saved, which is how navigation finds the
        // new job.
        assertEquals(saved.getId(), NavigationVariablesSingleton.getInstance().getCurrentLine().getId());
    }

    @Test
    public void newJobSaveBranches() {
        // without a fix the job is still saved, at 0,0, and the user is told
        NewJobActivity form = Robolectric.buildActivity(NewJobActivity.class).setup().get();
        form.jobNameInput.setText("No fix");
        form.findViewById(R.id.newJobOkButton).performClick();
        assertEquals(form.getString(R.string.ThereIsNoGPSLocation), ShadowToast.getTextOfLatestToast());
        // get(0) is the only job saved so far, stored at latitude 0 because there was no fix.
        assertEquals(0.0, savedJobs().get(0).getLatitude(), 0);
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // while navigation runs, OK only warns and saves nothing
        GlobalStateMachine.getInstance().setState(AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED);
        form = Robolectric.buildActivity(NewJobActivity.class).setup().get();
        assertEquals(form.getString(R.string.ItIsImpossibleToAddAJobIfTheNavigatinoIsStartedText),
                latestDialog().positiveButton.getText().toString());
        form.findViewById(R.id.newJobOkButton).performClick();
        // Still one: the row from the first part of this test, so this OK saved nothing.
        assertEquals(1, savedJobs().size());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void formerJobPickedUnderFormerJobOpensNavigation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long jobId = saveJob("Barley east");
        ShadowActivity.IntentForResult job = clickJob(main);
        JobHandlerActivity jobScreen = openJobScreen(job);

        ContinueJobActivity former = openTab(jobScreen, ContinueJobActivity.class);
        ListView list = former.jobListView;
        // The list is filled asynchronously, so the test polls until the adapter exists and holds
        // the one saved job.
        OptionsTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("Barley east"));
        // Clicking position 0 with a null view is enough to select the first row.
        list.performItemClick(null, 0, 0);
        former.findViewById(R.id.start).performClick();
        assertTrue(former.isFinishing());
        jobScreen.finishFromChild(former);

        // the tab's finish ends the Job screen with RESULT_OK, and the main menu opens navigation
        assertTrue(jobScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(jobScreen).getResultCode());
        assertEquals(jobId, NavigationVariablesSingleton.getInstance().getCurrentLine().getId());
        assertEquals(jobId, UserSettingsSingleton.getInstance().secondaryTimedFlagTime);
        // Feeds the Job screen's result to the main menu under the original intent, so its result
        // handler sees request code 1 with RESULT_OK.
        shadowOf(main).receiveResult(job.intent, shadowOf(jobScreen).getResultCode(), shadowOf(jobScreen).getResultIntent());
        // started() drains the main menu's queue; navigation must be among the screens it started.
        assertTrue(started(main).contains(NavigationActivity.class.getName()));
        assertEquals(AppStates.APP_STATE_NAVIGATION_ACTIVITY_STARTED, GlobalStateMachine.getInstance().getState());
    }

    @Test
    public void formerJobRefusals() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long jobId = saveJob("Maize west");
        ReferenceLineContainer curve = new ReferenceLineContainer();
        for (NavigationPointType type : new NavigationPointType[] {
                NavigationPointType.NAVIGATION_REF_A_POINT, NavigationPointType.NAVIGATION_REF_B_POINT}) {
            ReferencePoint point = new ReferencePoint();
            point.type = type;
            point.location = new Location("");
            // Each point is moved north by its type's value times 1e-4, so A and B are placed from
            // their own types.
            point.location.setLatitude(47.0753 + type.getValue() * 1e-4);
            point.location.setLongitude(20.0202);
            curve.points.add(point);
        }
        db.openDatabase();
        // Stores one location for the job and an AB-curve reference line, so the job's path mode
        // differs from the user's AB-straight mode.
        db.insertLocation(jobId, curve.points.get(0).location, true, 0, 0);
        db.insertReferenceLineWithMode(jobId, curve, NavigationMode.NAVIGATION_MODE_AB_CURVE.getValue(), 1L);
        db.releaseDatabase();
        ShadowActivity.IntentForResult job = clickJob(main);
        JobHandlerActivity jobScreen = openJobScreen(job);
        ContinueJobActivity former = openTab(jobScreen, ContinueJobActivity.class);
        // The job list loads asynchronously; jobArray is set once it has.
        OptionsTestSupport.waitFor(() -> former.jobArray != null);

        // Start with no job picked: a dialog, and the screen stays
        former.findViewById(R.id.start).performClick();
        assertEquals(former.getString(R.string.general_noJobSelected), latestDialog().positiveButton.getText().toString());
        assertFalse(former.isFinishing());

        // the job's path is an AB curve, the user's mode is AB straight: the mismatch screen is shown
        former.jobListView.performItemClick(null, 0, 0);
        // The picked job's mode is read asynchronously; Start is pressed only after the curve mode
        // is known.
        OptionsTestSupport.waitFor(() -> former.selectedModeId == NavigationMode.NAVIGATION_MODE_AB_CURVE.getValue());
        former.findViewById(R.id.start).performClick();
        // The mismatch screen is started through the parent, so it is read from the Job screen's
        // queue.
        Intent mismatch = shadowOf(jobScreen).getNextStartedActivity();
        assertEquals(NavigationModeMismatchActivity.class.getName(), mismatch.getComponent().getClassName());
        // LEFT carries the user's current mode and RIGHT the job's mode.
        assertEquals(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue(), mismatch.getIntExtra("LEFT", -1));
        assertEquals(NavigationMode.NAVIGATION_MODE_AB_CURVE.getValue(), mismatch.getIntExtra("RIGHT", -1));
        // The mismatch screen is built from the started intent to check that each side's title
        // follows its extra.
        NavigationModeMismatchActivity modes = Robolectric.buildActivity(NavigationModeMismatchActivity.class, mismatch).setup().get();
        assertEquals(modes.getString(R.string.navModeStraight),
                ((TextView) modes.findViewById(R.id.txt_left_mode_title)).getText().toString());
        assertEquals(modes.getString(R.string.navModeCurve),
                ((TextView) modes.findViewById(R.id.txt_right_mode_title)).getText().toString());
        assertFalse(former.isFinishing());

        // Cancel: the Job screen returns RESULT_CANCELED and the main menu stays
        former.findViewById(R.id.cancel2).performClick();
        assertTrue(former.isFinishing());
        jobScreen.finishFromChild(former);
        assertTrue(jobScreen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(jobScreen).getResultCode());
        shadowOf(main).receiveResult(job.intent, shadowOf(jobScreen).getResultCode(), shadowOf(jobScreen).getResultIntent());
        // Once RESULT_CANCELED is delivered, the main menu must not start navigation and stays
        // open.
        assertFalse(started(main).contains(NavigationActivity.class.getName()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void archiveSourceReplaysItsTrack() throws Exception {
        // any source but the gyroscope needs the permissions before the Job button opens the screen
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AbstractUserSettingsSingleton.getPermissionsStorage());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the settings force the gyroscope source unless useGyroscopeGps is lifted
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_ARCHIVE_GPS_SOURCE.getCode());
        // Collects every new-location broadcast from now on, in arrival order.
        List<Intent> fixes = OptionsTestSupport.listen(IntentFilters.NEW_LOCATION_EVENT_INTENT);
        openJobScreen(clickJob(main));

        // Polls until three fixes have arrived, so indexes 0 to 2 below exist.
        OptionsTestSupport.waitFor(() -> fixes.size() >= 3);
        // res/raw/kert0630 holds "longitude,latitude,altitude" lines; they are replayed in order
        double[][] track = {{47.4521000, 19.3012000}, {47.4521090, 19.3012130}, {47.4521180, 19.3012260}};
        for (int i = 0; i < track.length; i++) {
            Location fix = fixes.get(i).getParcelableExtra("COORDINATE");
            assertEquals(track[i][0], fix.getLatitude(), 1e-9);
            assertEquals(track[i][1], fix.getLongitude(), 1e-9);
        }
        // The shared location still has the first fix's latitude: the second differs by 9e-6, far
        // beyond the 1e-9 tolerance.
        assertEquals(track[0][0], NavigationVariablesSingleton.getInstance().getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void archiveSourceStillHasItsPositionAfterStart() {
        // The driver is used alone, without any screen; fetchLocation must already return a
        // position right after start().
        LocationArchiveKMLDriver driver = new LocationArchiveKMLDriver(RuntimeEnvironment.getApplication());
        driver.start();
        assertNotNull(driver.fetchLocation());
        driver.stop();
    }
}
