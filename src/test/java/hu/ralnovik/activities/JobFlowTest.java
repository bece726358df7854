package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import hu.ralnovik.R;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.JobItem;

/** Jobs U02/U03: the Job screen, a new job and a former job, started from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class JobFlowTest {

    @Before
    @After
    public void resetSingletons() {
        OptionsTestSupport.resetSingletons();
    }

    /** Main menu's Job button, then the Job screen as the main menu started it. */
    private static JobHandlerActivity openJob(MainActivity main) {
        main.jobButton.button.performClick();
        ShadowActivity.IntentForResult job = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, job.requestCode);
        return Robolectric.buildActivity(JobHandlerActivity.class, job.intent).setup().get();
    }

    @Test
    public void newJobWaitsForFirstPositionThenSavesAndOpensNavigation() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JobHandlerActivity jobScreen = openJob(main);
        ProgressDialog spinner = jobScreen.progress;
        assertTrue(spinner.isShowing());

        // the gyroscope simulator is the default source; its first fix comes from the timer thread
        OptionsTestSupport.waitFor(() -> NavigationVariablesSingleton.getInstance().getLocation() != null);
        assertEquals(AppStates.APP_STATE_INIT_COORDINATE_RECEIVED, GlobalStateMachine.getInstance().getState());
        assertEquals(47.0753, NavigationVariablesSingleton.getInstance().getLocation().getLatitude(), 1e-3);
        assertTrue(!spinner.isShowing());

        NewJobActivity form = Robolectric.buildActivity(NewJobActivity.class,
                new Intent(jobScreen, NewJobActivity.class)).setup().get();
        form.jobNameInput.setText("Wheat north");
        form.jobDescriptionInput.setText("ORD-7");
        form.jobAddressInput.setText("P-12");
        form.jobNoteInput.setText("first pass");
        form.findViewById(R.id.newJobOkButton).performClick();

        Intent navigation = shadowOf(form).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        assertEquals("", navigation.getStringExtra("BOUNDARY_UUID"));
        assertEquals(-1L, navigation.getLongExtra("JOB_ID", 0));
        assertTrue(form.isFinishing());

        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        List<JobItem> jobs = db.getFilteredJobs(0, "");
        db.releaseDatabase();
        assertEquals(1, jobs.size());
        JobItem saved = jobs.get(0);
        assertEquals("Wheat north", saved.getName());
        assertEquals("ORD-7", saved.getOrderNumber());
        assertEquals("P-12", saved.getPartNumber());
        assertEquals("first pass", saved.getOperation());
        assertEquals(47.0753, saved.getLatitude(), 1e-3);
        assertEquals(saved.getId(), NavigationVariablesSingleton.getInstance().getCurrentLine().getId());
    }
}
