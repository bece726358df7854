/*
 * Drives the field and job screens of data management through Robolectric and checks both the list
 * rows and what reaches the database. Fields are made two ways, by typed coordinates and by map
 * long presses, and the list screen is then paused and resumed so it shows the new row. Invalid
 * forms must be refused with the matching message and leave nothing stored. Stored fields and jobs
 * are renamed, edited and deleted through editor screens whose results the test feeds back by hand
 * with receiveResult. NewJobActivity's pickers reuse the same list screen, and every manager's
 * import buttons must open the file chooser.
 */
package hu.ralnovik.activities;

import static hu.ralnovik.activities.DataTestSupport.SQUARE;
import static hu.ralnovik.activities.DataTestSupport.alert;
import static hu.ralnovik.activities.DataTestSupport.assertRefused;
import static hu.ralnovik.activities.DataTestSupport.assertStarted;
import static hu.ralnovik.activities.DataTestSupport.dataMenu;
import static hu.ralnovik.activities.DataTestSupport.query;
import static hu.ralnovik.activities.DataTestSupport.assertRows;
import static hu.ralnovik.activities.DataTestSupport.storeField;
import static hu.ralnovik.activities.DataTestSupport.storeJob;
import static hu.ralnovik.activities.DataTestSupport.tap;
import static hu.ralnovik.activities.DataTestSupport.typePoint;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.SimpleButtonWithIcon;
import hu.ralnovik.obstacle.ObstaclesHandlerActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.GpsFix;
import unnamed.JobItem;

/** Fields and jobs from Data management, and NewJobActivity's pickers. */
@RunWith(RobolectricTestRunner.class)
public class FieldsAndJobsTest extends FreshAppTest {

    /**
     * Reads the stored fields straight from the database through query, so saves and deletes are
     * checked in storage and not only in the list.
     */
    private static List<GpsFix> fields() {
        return query(db -> db.getBoundaries(true));
    }

    /** Selects a row and waits for the map preview task to show it in the summary. */
    private static void select(SessionsAndBoundariesHandlerActivity screen, int row, String summaryPart) throws InterruptedException {
        // The row index is passed as both the position and the id of the click; the view argument
        // is null because no row view is needed.
        screen.listView.performItemClick(null, row, row);
        OptionsTestSupport.waitFor(() -> screen.summaryText.getText().toString().contains(summaryPart));
    }

    /**
     * Both creation tests type or draw the four SQUARE points, so both expect the same perimeter
     * figure in the end.
     */
    @Test
    public void fieldByTypedCoordinatesIsListedWithItsArea() throws Exception {
        // Entry 0 of the data menu opens the manager with the fields list; entry 1 opens the same
        // activity with the jobs list.
        ActivityController<SessionsAndBoundariesHandlerActivity> list =
                Robolectric.buildActivity(SessionsAndBoundariesHandlerActivity.class, dataMenu(0)).setup();
        SessionsAndBoundariesHandlerActivity fields = list.get();
        // assertRows compares the list's rows written as one bracketed string, so "[]" means no
        // row at all.
        assertRows("[]", fields.listView);
        tap(fields.manualCoordinatesButton);
        // The typed-coordinates screen is started with a plain startActivity, so it is read with
        // getNextStartedActivity, unlike the map screen in the next test, which is started for a
        // result.
        Intent started = shadowOf(fields).getNextStartedActivity();
        assertStarted(ManualFieldCreationByCoordinatesActivity.class, started);

        ManualFieldCreationByCoordinatesActivity typed =
                Robolectric.buildActivity(ManualFieldCreationByCoordinatesActivity.class, started).setup().get();
        // Lets posted work run so the coordinate list and map are ready before points are typed.
        OptionsTestSupport.idle();
        // Each SQUARE point is typed as latitude and longitude strings and confirmed with button0
        // of the coordinate row.
        for (double[] p : SQUARE) {
            typePoint(typed.coordinateRecycler, R.id.button0, String.valueOf(p[0]), String.valueOf(p[1]));
        }
        // One marker per typed point, with no extra ones, unlike the map editor.
        assertEquals(4, typed.map.markers.size());
        // Only the text before the first space is compared, so whatever follows the number does
        // not matter; 84.32 is the perimeter the screen gets for SQUARE.
        assertEquals("84.32", typed.perimeterText.getText().toString().split(" ")[0]);
        typed.nameEdit.setText("Typed north");
        typed.saveButton.performClick();
        OptionsTestSupport.idle();
        // The screen finishes only when the save was accepted, so this proves the field was kept.
        assertTrue(typed.isFinishing());

        // The test relies on the list reading the database again on resume; without this the new
        // field would not show.
        list.pause().resume();
        assertRows("[Typed north]", fields.listView);
        // The summary of the selected field carries the same perimeter figure as the creation
        // screen.
        select(fields, 0, "84.32");
        // All four corners were stored with the field, not only its name.
        assertEquals(4, fields().get(0).getLocations().size());
    }

    @Test
    public void fieldByMapLongPressesIsListedWithItsArea() throws Exception {
        ActivityController<SessionsAndBoundariesHandlerActivity> list =
                Robolectric.buildActivity(SessionsAndBoundariesHandlerActivity.class, dataMenu(0)).setup();
        SessionsAndBoundariesHandlerActivity fields = list.get();
        assertRows("[]", fields.listView);
        tap(fields.manualCreateButton);
        // The map screen is started for a result, so the request is read with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(fields).getNextStartedActivityForResult();
        assertStarted(ManualFieldCreationActivity.class, started.intent);

        ManualFieldCreationActivity drawn = Robolectric.buildActivity(ManualFieldCreationActivity.class, started.intent).setup().get();
        OptionsTestSupport.idle();
        // The test reads the map's markers and polygons lists directly and presses on it through
        // performLongClick.
        GoogleMap map = drawn.mapManager;
        for (double[] p : SQUARE) {
            map.performLongClick(new LatLng(p[0], p[1]));
        }
        // four corners and the four midpoints the map editor adds between them
        assertEquals(8, map.markers.size());
        // The four corners form one polygon.
        assertEquals(1, map.polygons.size());
        drawn.nameField.setText("Drawn south");
        drawn.saveButton.performClick();
        OptionsTestSupport.idle();
        assertTrue(drawn.isFinishing());

        // The result comes back as RESULT_CANCELED, yet the new field is listed after resume, so
        // the list does not wait on an OK result here.
        shadowOf(fields).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        list.pause().resume();
        assertRows("[Drawn south]", fields.listView);
        // The drawn field gives the same perimeter figure as the typed one, since both use SQUARE.
        select(fields, 0, "84.32");
    }

    @Test
    public void fieldsWithTooFewPointsOrNoNameAreRefused() {
        // Built without an intent, as the refusals need no list screen behind them.
        ManualFieldCreationByCoordinatesActivity typed =
                Robolectric.buildActivity(ManualFieldCreationByCoordinatesActivity.class).setup().get();
        OptionsTestSupport.idle();
        // An empty longitude is refused at once with invalidCoordinate, before any save.
        typePoint(typed.coordinateRecycler, R.id.button0, "47.0", "");
        assertRefused(typed, typed.getString(R.string.invalidCoordinate));
        // With only two points, saving is refused with atLeast3GeofencePoints even though a name
        // is set.
        typePoint(typed.coordinateRecycler, R.id.button0, "47.0", "19.0");
        typePoint(typed.coordinateRecycler, R.id.button0, "47.0", "19.01");
        typed.nameEdit.setText("Too small");
        typed.saveButton.performClick();
        assertRefused(typed, typed.getString(R.string.atLeast3GeofencePoints));
        // A third point makes the count enough, and the emptied name is then refused with
        // noGeofenceNameSpecified.
        typePoint(typed.coordinateRecycler, R.id.button0, "47.01", "19.01");
        typed.nameEdit.setText("");
        typed.saveButton.performClick();
        assertRefused(typed, typed.getString(R.string.noGeofenceNameSpecified));

        ManualFieldCreationActivity drawn = Robolectric.buildActivity(ManualFieldCreationActivity.class).setup().get();
        OptionsTestSupport.idle();
        drawn.nameField.setText("Too small");
        drawn.saveButton.performClick();
        // With no point at all the map screen answers map_no_field_defined, and it still does with
        // two corners, so a drawn field needs at least three.
        assertRefused(drawn, drawn.getString(R.string.map_no_field_defined));
        drawn.mapManager.performLongClick(new LatLng(47.0, 19.0));
        drawn.mapManager.performLongClick(new LatLng(47.0, 19.01));
        drawn.saveButton.performClick();
        assertRefused(drawn, drawn.getString(R.string.map_no_field_defined));
        drawn.mapManager.performLongClick(new LatLng(47.01, 19.01));
        drawn.nameField.setText("");
        drawn.saveButton.performClick();
        // Three corners but an empty name is refused with map_no_name_defined.
        assertRefused(drawn, drawn.getString(R.string.map_no_name_defined));
        OptionsTestSupport.idle();
        // None of the refused saves stored a field.
        assertEquals(0, fields().size());
    }

    @Test
    public void fieldIsRenamedAndDeleted() throws Exception {
        // The fields differ by the second argument of storeField; South is stored last.
        storeField("North", 47.0);
        storeField("South", 46.9);
        SessionsAndBoundariesHandlerActivity fields =
                Robolectric.buildActivity(SessionsAndBoundariesHandlerActivity.class, dataMenu(0)).setup().get();
        // Rows come in the reverse order of storing: South, stored second, is row 0.
        assertRows("[South, North]", fields.listView);

        // Selecting waits until the summary names South, so the edit below acts on that field.
        select(fields, 0, "South");
        tap(fields.editButton);
        Intent edit = shadowOf(fields).getNextStartedActivity();
        assertStarted(BoundaryEditorActivity.class, edit);
        BoundaryEditorActivity editor = Robolectric.buildActivity(BoundaryEditorActivity.class, edit).setup().get();
        assertEquals("South", editor.nameInput.getText().toString());
        editor.nameInput.setText("");
        // Saving with an empty name is refused and the editor stays open.
        editor.findViewById(R.id.ib_boundary_save).performClick();
        assertRefused(editor, editor.getString(R.string.enter_boundary_name));
        editor.nameInput.setText("South meadow");
        editor.findViewById(R.id.ib_boundary_save).performClick();
        assertTrue(editor.isFinishing());
        // Feeding RESULT_OK back makes the list show the new name in the same row.
        shadowOf(fields).receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertRows("[South meadow, North]", fields.listView);

        // Row 1 is North, which is then deleted.
        select(fields, 1, "North");
        tap(fields.deleteButton);
        // Deleting asks for confirmation in an alert; the positive button confirms it.
        alert().positiveButton.performClick();
        assertRows("[South meadow]", fields.listView);
        // Only South meadow is left in the database, not just in the list.
        assertEquals(1, fields().size());
    }

    @Test
    public void jobsAreListedEditedAndDeleted() throws Exception {
        // The first job's id is kept to check the editor intent and the stored record.
        long first = storeJob("Field A");
        storeJob("Field B");
        SessionsAndBoundariesHandlerActivity jobs =
                Robolectric.buildActivity(SessionsAndBoundariesHandlerActivity.class, dataMenu(1)).setup().get();
        // Jobs are also listed newest first, each row showing the job's time, " - " and its name.
        assertRows("[2024-05-01 10:00 - Field B, 2024-05-01 10:00 - Field A]", jobs.listView);

        // Row 1 is Field A; unlike a field's summary, the job's detail text is filled at once, so
        // no waiting is needed.
        jobs.listView.performItemClick(null, 1, 1);
        assertTrue(jobs.detailText.getText().toString().contains("Field A"));
        tap(jobs.editButton);
        Intent edit = shadowOf(jobs).getNextStartedActivity();
        assertStarted(SessionEditorActivity.class, edit);
        // The editor gets the job's id in the JOB_ID extra; the default of -1 would fail here.
        assertEquals(first, edit.getLongExtra("JOB_ID", -1));
        SessionEditorActivity editor = Robolectric.buildActivity(SessionEditorActivity.class, edit).setup().get();
        // The address edit changes the name shown in the list, and the employee edit is stored as
        // the job's note, as checked below.
        editor.addressEdit.setText("Field A east");
        editor.employeeEdit.setText("Anna");
        editor.findViewById(R.id.activity_session_editor_save_button).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(jobs).receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertRows("[2024-05-01 10:00 - Field B, 2024-05-01 10:00 - Field A east]", jobs.listView);
        // The stored job is found by id among getFilteredJobs(0, "") rather than by position.
        JobItem stored = query(db -> db.getFilteredJobs(0, "")).stream().filter(j -> j.getId() == first).findFirst().get();
        assertEquals("Anna", stored.getNote());

        // Row 0 is Field B, so deleting it leaves only the edited Field A east.
        jobs.listView.performItemClick(null, 0, 0);
        tap(jobs.deleteButton);
        alert().positiveButton.performClick();
        assertRows("[2024-05-01 10:00 - Field A east]", jobs.listView);
    }

    @Test
    public void newJobPickersReturnTheChosenFieldAndJob() throws Exception {
        long fieldId = storeField("North", 47.0);
        long jobId = storeJob("Field A");
        NewJobActivity form = Robolectric.buildActivity(NewJobActivity.class).setup().get();

        // The boundary button starts the list screen for a result, where it acts as a picker with
        // a confirm button.
        form.boundaryButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertStarted(SessionsAndBoundariesHandlerActivity.class, pick.intent);
        SessionsAndBoundariesHandlerActivity picker =
                Robolectric.buildActivity(SessionsAndBoundariesHandlerActivity.class, pick.intent).setup().get();
        assertRows("[North]", picker.listView);
        picker.listView.performItemClick(null, 0, 0);
        // Confirming sets the picker's result intent and code, which are then read from its
        // shadow.
        picker.confirmButton.performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("North", result.getStringExtra("BOUNDARY_NAME"));
        assertEquals(fieldId, result.getLongExtra("BOUNDARY_ID", -1));
        // BOUNDARY_UUID carries what the stored field returns from getName, while BOUNDARY_NAME
        // carries the shown name.
        assertEquals(fields().get(0).getName(), result.getStringExtra("BOUNDARY_UUID"));
        // Fed back by hand, the result puts the field's name on the button and its id in
        // boundaryId.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("North", form.boundaryButton.getText().toString());
        assertEquals(fieldId, form.boundaryId);

        // The job button opens the same picker, now listing the stored job.
        form.jobButton.performClick();
        pick = shadowOf(form).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(SessionsAndBoundariesHandlerActivity.class, pick.intent).setup().get();
        assertRows("[2024-05-01 10:00 - Field A]", picker.listView);
        picker.listView.performItemClick(null, 0, 0);
        picker.confirmButton.performClick();
        result = shadowOf(picker).getResultIntent();
        assertEquals(jobId, result.getLongExtra("JOB_ID", -1));
        assertEquals("Field A", result.getStringExtra("JOB_NAME"));
        // Only the presence of JOB_UUID is checked, not its value.
        assertTrue(result.hasExtra("JOB_UUID"));
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("Field A", form.jobButton.getText().toString());
        assertEquals(jobId, form.jobId);
    }

    /** The import entries of the four managers (the file work itself is tested with the files). */
    @Test
    public void importEntriesOpenTheFilePicker() {
        storeField("North", 47.0);
        SessionsAndBoundariesHandlerActivity fields =
                Robolectric.buildActivity(SessionsAndBoundariesHandlerActivity.class, dataMenu(0)).setup().get();
        SessionsAndBoundariesHandlerActivity jobs =
                Robolectric.buildActivity(SessionsAndBoundariesHandlerActivity.class, dataMenu(1)).setup().get();
        // The reference line and obstacle managers are opened from data menu entries 2 and 3.
        ReferenceLinesHandlerActivity lines = Robolectric.buildActivity(ReferenceLinesHandlerActivity.class, dataMenu(2)).setup().get();
        ObstaclesHandlerActivity obstacles = Robolectric.buildActivity(ObstaclesHandlerActivity.class, dataMenu(3)).setup().get();
        // Each row holds the screen, its import button and the extension the chooser must be told.
        Object[][] entries = {
                {fields, fields.kmlImportButton, ".kml"}, {fields, fields.shpImportButton, ".shp"},
                {jobs, jobs.kmlImportButton, ".kml"}, {jobs, jobs.shpImportButton, ".shp"},
                {lines, lines.importKmlButton, ".kml"}, {lines, lines.importShpButton, ".shp"},
                {obstacles, obstacles.importKmlButton, ".kml"}, {obstacles, obstacles.importShpButton, ".shp"}};
        for (Object[] entry : entries) {
            // Each started request is taken off the screen's queue by
            // getNextStartedActivityForResult, so the next button of the same screen is read from
            // a clean queue.
            tap((SimpleButtonWithIcon) entry[1]);
            ShadowActivity.IntentForResult started = shadowOf((Activity) entry[0]).getNextStartedActivityForResult();
            assertStarted(FileImportActivity.class, started.intent);
            // Every one of the eight entries uses request code 1.
            assertEquals(1, started.requestCode);
            assertEquals(entry[2], started.intent.getStringExtra("EXTENSION"));
        }
    }
}
