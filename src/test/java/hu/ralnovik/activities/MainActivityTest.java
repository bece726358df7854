/*
 * Checks what the main menu does when it starts and when its buttons are pressed. Each button must
 * start its own screen, or show a dialog for support, and the Job screen must be started for a
 * result with request code 1. The other tests seed the database through DataTestSupport, build the
 * menu, and read back what its start changed: a stored job name, the device id kept between
 * starts, and a field's id after the device-id offset. Before each test the update check is
 * pointed at a closed port on this machine.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.ButtonWithIcon;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigationmode.NavigationMode;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import unnamed.GpsFix;
import unnamed.JobItem;
import unnamed.ReferenceLineContainer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends FreshAppTest {

    @Before
    public void resetUpdateServer() {
        // The start's update check goes to this machine only (a closed port: no update is offered).
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_SETTINGS", android.content.Context.MODE_PRIVATE)
                .edit().putString("UPDATE_SERVER_URL", "http://127.0.0.1:1/").commit();
    }

    @Test
    public void mainMenuButtonsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // Each press queues one started intent, so each next read returns exactly the screen that
        // press started.
        activity.jobButton.button.performClick();
        ShadowActivity.IntentForResult job = shadow.getNextStartedActivityForResult();
        assertEquals(JobHandlerActivity.class.getName(), job.intent.getComponent().getClassName());
        assertEquals(1, job.requestCode);

        activity.optionsButton.button.performClick();
        assertEquals(OptionsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.dataManagementButton.button.performClick();
        assertEquals(DataManagementOptionsActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        ((ButtonWithIcon) activity.findViewById(R.id.button_licence)).button.performClick();
        assertEquals(FeatureLicensingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.supportButton.button.performClick();
        Dialog support = ShadowDialog.getLatestDialog();
        assertNotNull(support);
        assertTrue(support.isShowing());
    }

    @Test
    public void startKeepsAStoredJobNamedWithoutASpace() {
        JobItem job = new JobItem();
        job.setName("Field1");
        job.setCode("job-1");
        // Stores a job whose name has no space before the main menu starts, so its start-up
        // processing sees it.
        DataTestSupport.query(db -> db.saveJob(job));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        // The name is unchanged after the start, and the menu did not finish itself.
        assertEquals("Field1", DataTestSupport.query(db -> db.getJobs(activity)).get(0).getName());
    }

    @Test
    public void deviceIdIsMadeOnceAndKept() {
        Robolectric.buildActivity(MainActivity.class).setup();
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // The first start creates the device id; it must be four digits, from 1000 to 9999.
        int first = db.getDevId();
        db.releaseDatabase();
        assertTrue(first >= 1000 && first <= 9999);

        Robolectric.buildActivity(MainActivity.class).setup();
        db.openDatabase();
        // A second start reuses the stored id instead of making a new one.
        assertEquals(first, db.getDevId());
        db.releaseDatabase();
    }

    @Test
    public void fieldLinkOfAReferenceLineSurvivesTheDeviceIdOffset() {
        DataTestSupport.storeField("North", 47.0);
        ReferenceLineContainer line = new ReferenceLineContainer();
        line.setName("Headland");
        line.navigationMode = NavigationMode.NAVIGATION_MODE_AB_STRAIGHT;
        line.setCurrentId(0L);
        line.points.add(ReferenceLineFilesTest.point(47.0, 19.0, NavigationPointType.NAVIGATION_REF_A_POINT));
        line.points.add(ReferenceLineFilesTest.point(47.01, 19.0, NavigationPointType.NAVIGATION_REF_B_POINT));
        // Links the line to every boundary stored so far, which here is the one field, by that
        // field's current id.
        line.setLineIds(DataTestSupport.query(db -> db.getBoundaries(false)).stream().map(GpsFix::getId).collect(Collectors.toList()));
        DataTestSupport.query(db -> db.insertReferenceLine(line));

        Robolectric.buildActivity(MainActivity.class).setup();
        long field = DataTestSupport.query(db -> db.getBoundaries(false)).get(0).getId();
        // After the start the field's id is above 10^14, so it was offset, and the line must still
        // be found under the new id.
        assertTrue(field > 100000000000000L);
        assertEquals(1, DataTestSupport.query(db -> db.getReferenceLinesForBoundary(field)).size());
    }
}
