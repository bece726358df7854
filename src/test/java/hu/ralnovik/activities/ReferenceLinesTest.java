/*
 * Exercises reference lines through the handler screen. It covers typed and map-placed creation,
 * refusal of incomplete input, renaming, linking to a field, deleting, and picking a line for a
 * new job that the navigation service then restores. Each creator, editor or picker is built from
 * the intent the handler or form started for result. Its result is then passed back by hand, and
 * that is what refreshes the list. The helpers read and write the database through
 * DataTestSupport.query, so tests can set up and check stored lines without going through the
 * screens.
 */
package hu.ralnovik.activities;

import static hu.ralnovik.activities.DataTestSupport.alert;
import static hu.ralnovik.activities.DataTestSupport.assertRefused;
import static hu.ralnovik.activities.DataTestSupport.assertStarted;
import static hu.ralnovik.activities.DataTestSupport.dataMenu;
import static hu.ralnovik.activities.DataTestSupport.query;
import static hu.ralnovik.activities.DataTestSupport.rows;
import static hu.ralnovik.activities.DataTestSupport.storeField;
import static hu.ralnovik.activities.DataTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import hu.ralnovik.R;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigation.NavigationPointType;
import hu.ralnovik.navigation.NavigationService;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.referenceline.ReferenceLineBoundaryConnectorActivity;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import unnamed.ReferenceLineContainer;
import unnamed.ReferencePoint;

/** Reference lines from Data management and as NewJobActivity's picker. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceLinesTest extends FreshAppTest {

    private static List<ReferenceLineContainer> lines() {
        // Reads every stored line and then loads each line's points into it, so tests can check
        // the points of every line.
        return query(db -> {
            List<ReferenceLineContainer> all = db.getAllReferenceLines();
            for (ReferenceLineContainer line : all) {
                line.points = db.getReferenceLinePoints(line.getDatabaseId());
            }
            return all;
        });
    }

    private static long storeLine(String name) {
        // Stores an AB line with A at 47.0 N and B at 47.001 N, both at 19.0 E, so the line runs
        // due north. Returns the new database id, which tests compare with the selection.
        ReferenceLineContainer line = new ReferenceLineContainer();
        line.setName(name);
        line.setNavigationModeIndex(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue());
        line.setHeading(0.0);
        line.points = new ArrayList<>();
        for (Object[] p : new Object[][]{{47.0, NavigationPointType.NAVIGATION_REF_A_POINT}, {47.001, NavigationPointType.NAVIGATION_REF_B_POINT}}) {
            ReferencePoint point = new ReferencePoint();
            point.location = new Location("");
            point.location.setLatitude((Double) p[0]);
            point.location.setLongitude(19.0);
            point.type = (NavigationPointType) p[1];
            line.points.add(point);
        }
        return query(db -> db.insertReferenceLineWithMode(null, line, NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue(), 1700000000000L));
    }

    private static void select(ReferenceLinesHandlerActivity screen, int row) {
        // Clicks the row, then runs the looper so any work the selection posted finishes before
        // the test reads the screen.
        screen.linesListView.performItemClick(null, row, row);
        OptionsTestSupport.idle();
    }

    /** The handler started a creator for result; runs it through typing and confirming. */
    private static ReferenceLineCreationActivity typedCreator(ReferenceLinesHandlerActivity lines, ShadowActivity.IntentForResult started) {
        // Checks that the intent targets the creator and builds the creator with it, so the
        // intent's extras reach the screen. Typing and confirming are left to the caller.
        assertStarted(ReferenceLineCreationActivity.class, started.intent);
        ReferenceLineCreationActivity typed = Robolectric.buildActivity(ReferenceLineCreationActivity.class, started.intent).setup().get();
        OptionsTestSupport.idle();
        return typed;
    }

    @Test
    public void abAndHeadingLinesAreTyped() throws Exception {
        ReferenceLinesHandlerActivity lines = Robolectric.buildActivity(ReferenceLinesHandlerActivity.class, dataMenu(2)).setup().get();
        tap(lines.createButton);
        ShadowActivity.IntentForResult started = shadowOf(lines).getNextStartedActivityForResult();
        ReferenceLineCreationActivity typed = typedCreator(lines, started);
        typed.nameEdit.setText("AB typed");
        typed.latitudeAEdit.setText("47.0");
        typed.longitudeAEdit.setText("19.0");
        // The B latitude is typed with a comma as the decimal separator. The end of the test
        // checks that it is stored as 47.001.
        typed.latitudeBEdit.setText("47,001");
        typed.longitudeBEdit.setText("19.0");
        typed.confirmButton.performClick();
        assertTrue(typed.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(typed).getResultCode());
        // The data is null, so the result code alone makes the handler reload its list.
        shadowOf(lines).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, lines.linesListView.getAdapter().getCount());
        assertTrue(rows(lines.linesListView).get(0).endsWith(" - AB typed"));

        tap(lines.createButton);
        started = shadowOf(lines).getNextStartedActivityForResult();
        typed = typedCreator(lines, started);
        // Entry 3 of the type spinner puts the creator in heading mode, where a heading is typed
        // instead of point B.
        typed.lineTypeSpinner.setSelection(3);
        OptionsTestSupport.idle();
        assertTrue(typed.headingMode);
        typed.nameEdit.setText("A plus typed");
        typed.latitudeAEdit.setText("47.0");
        typed.longitudeAEdit.setText("19.0");
        typed.headingEdit.setText("90");
        typed.confirmButton.performClick();
        assertTrue(typed.isFinishing());
        shadowOf(lines).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(2, lines.linesListView.getAdapter().getCount());

        List<ReferenceLineContainer> stored = lines();
        // The stored order is not relied on: the heading line is found by its name, and the other
        // line is the AB line.
        ReferenceLineContainer heading = stored.get(0).getName().equals("A plus typed") ? stored.get(0) : stored.get(1);
        ReferenceLineContainer ab = stored.get(0) == heading ? stored.get(1) : stored.get(0);
        assertEquals(NavigationMode.NAVIGATION_MODE_A_PLUS, heading.navigationMode);
        assertEquals(90.0, heading.getHeading(), 1e-9);
        // Two points are stored even though only point A and a heading were typed.
        assertEquals(2, heading.points.size());
        assertEquals(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT, ab.navigationMode);
        assertEquals(47.001, ab.points.get(1).location.getLatitude(), 1e-6);
        assertEquals(NavigationPointType.NAVIGATION_REF_B_POINT, ab.points.get(1).type);
    }

    @Test
    public void lineIsPlacedOnTheMap() throws Exception {
        ReferenceLinesHandlerActivity lines = Robolectric.buildActivity(ReferenceLinesHandlerActivity.class, dataMenu(2)).setup().get();
        // The map creator sets A and B each by a button press followed by a tap on the map.
        tap(lines.manualCreateButton);
        ShadowActivity.IntentForResult started = shadowOf(lines).getNextStartedActivityForResult();
        assertStarted(ManualReferenceLineCreationActivity.class, started.intent);
        ManualReferenceLineCreationActivity onMap =
                Robolectric.buildActivity(ManualReferenceLineCreationActivity.class, started.intent).setup().get();
        OptionsTestSupport.idle();
        onMap.routeNameInput.setText("Map line");
        onMap.addPointAButton.performClick();
        onMap.mapView.performClick(new LatLng(47.0, 19.0));
        onMap.addPointBButton.performClick();
        onMap.mapView.performClick(new LatLng(47.001, 19.0));
        // Two markers and one line joining them are shown on the map before saving.
        assertEquals(2, onMap.mapView.markers.size());
        assertEquals(1, onMap.mapView.polylines.size());
        onMap.saveButton.performClick();
        assertTrue(onMap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(onMap).getResultCode());
        // every database use of the screen was released again
        assertEquals(0, DatabaseHandler.getInstance(RuntimeEnvironment.getApplication()).openCount);

        shadowOf(lines).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(rows(lines.linesListView).get(0).endsWith(" - Map line"));
        // The newly placed line is read back from the database with its points.
        ReferenceLineContainer stored = lines().get(0);
        assertEquals(2, stored.points.size());
        // the heading is left open (-1) and worked out and stored when the line is first shown
        assertEquals(-1.0, stored.getHeading(), 0);
        select(lines, 0);
        // meter x points north, so a line due north has heading 0
        assertEquals(0.0, lines().get(0).getHeading(), 0.5);
    }

    @Test
    public void linesWithoutPointsAreRefused() {
        ReferenceLineCreationActivity typed = Robolectric.buildActivity(ReferenceLineCreationActivity.class).setup().get();
        OptionsTestSupport.idle();
        typed.latitudeAEdit.setText("47.0");
        typed.longitudeAEdit.setText("19.0");
        // Latitude 91 is out of range, so the line is refused with the invalid data title.
        typed.latitudeBEdit.setText("91");
        typed.longitudeBEdit.setText("19.0");
        typed.confirmButton.performClick();
        assertRefused(typed, typed.getString(R.string.invalid_data_title));
        typed.latitudeBEdit.setText("47.001");
        // With B corrected, an empty A longitude is refused in the same way.
        typed.longitudeAEdit.setText("");
        typed.confirmButton.performClick();
        assertRefused(typed, typed.getString(R.string.invalid_data_title));

        ManualReferenceLineCreationActivity onMap = Robolectric.buildActivity(ManualReferenceLineCreationActivity.class).setup().get();
        OptionsTestSupport.idle();
        onMap.addPointAButton.performClick();
        onMap.mapView.performClick(new LatLng(47.0, 19.0));
        // Only A was placed, so saving is refused because the points are not set yet.
        onMap.saveButton.performClick();
        assertRefused(onMap, onMap.getString(R.string.error_no_points_are_set_yet));
        // In heading mode (entry 3), an empty heading is refused with its own message.
        onMap.modeSpinner.setSelection(3);
        OptionsTestSupport.idle();
        onMap.headingInput.setText("");
        onMap.saveButton.performClick();
        assertRefused(onMap, onMap.getString(R.string.enter_heading));
        // None of the refused attempts stored a line.
        assertEquals(0, lines().size());
    }

    @Test
    public void lineIsRenamedLinkedToAFieldAndDeleted() throws Exception {
        // A field named North, near 47.0, for the line to be linked to.
        long fieldId = storeField("North", 47.0);
        long lineId = storeLine("Old name");
        // A second line, so the test can check that deleting row 1 leaves the first line in place.
        storeLine("Other");
        ReferenceLinesHandlerActivity lines = Robolectric.buildActivity(ReferenceLinesHandlerActivity.class, dataMenu(2)).setup().get();
        assertEquals(2, lines.linesListView.getAdapter().getCount());

        select(lines, 0);
        // Row 0 is the first stored line, which is the one the test renames.
        assertEquals(lineId, lines.selectedLine.getDatabaseId());
        tap(lines.editButton);
        ShadowActivity.IntentForResult edit = shadowOf(lines).getNextStartedActivityForResult();
        assertStarted(ReferenceLineEditorActivity.class, edit.intent);
        ReferenceLineEditorActivity editor = Robolectric.buildActivity(ReferenceLineEditorActivity.class, edit.intent).setup().get();
        assertEquals("Old name", editor.titleEdit.getText().toString());
        editor.titleEdit.setText("New name");
        editor.saveButton.performClick();
        assertTrue(editor.isFinishing());
        // Only the editor's result code is passed back, with no data, and the handler reloads its
        // list.
        shadowOf(lines).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertTrue(rows(lines.linesListView).get(0).endsWith(" - New name"));

        select(lines, 0);
        tap(lines.boundaryConnectorButton);
        ShadowActivity.IntentForResult link = shadowOf(lines).getNextStartedActivityForResult();
        assertStarted(ReferenceLineBoundaryConnectorActivity.class, link.intent);
        ReferenceLineBoundaryConnectorActivity connector =
                Robolectric.buildActivity(ReferenceLineBoundaryConnectorActivity.class, link.intent).setup().get();
        ListView fields = connector.listView;
        // Builds the first row's view from the adapter and clicks its checkbox, which marks North
        // as chosen before saving.
        fields.getAdapter().getView(0, null, fields).findViewById(R.id.itemSelectCheckBoxItemSelectCheckBox).performClick();
        connector.findViewById(R.id.reference_line_save_1).performClick();
        assertTrue(connector.isFinishing());
        assertEquals("North", query(db -> db.getBoundariesForReferenceLine(lineId)).get(0).getTitle());
        // A handler opened with BOUNDARY_ID lists only the lines linked to that field, so the
        // single link shows the renamed line alone.
        Intent forField = new Intent(RuntimeEnvironment.getApplication(), ReferenceLinesHandlerActivity.class);
        forField.putExtra("BOUNDARY_ID", fieldId);
        ReferenceLinesHandlerActivity fieldLines = Robolectric.buildActivity(ReferenceLinesHandlerActivity.class, forField).setup().get();
        assertEquals(1, fieldLines.linesListView.getAdapter().getCount());
        assertTrue(rows(fieldLines.linesListView).get(0).endsWith(" - New name"));

        // Row 1 is the line named Other. After the confirm dialog, only New name remains, both in
        // the list and in the database.
        select(lines, 1);
        tap(lines.deleteLineButton);
        alert().positiveButton.performClick();
        assertEquals(1, lines.linesListView.getAdapter().getCount());
        assertEquals("New name", lines().get(0).getName());
    }

    @Test
    public void lineIsPickedForANewJobAndNavigationLoadsIt() throws Exception {
        long lineId = storeLine("Picked");
        // Collects broadcasts of the handler's result action, so the test can check that the
        // picker sends exactly one.
        List<Intent> broadcasts = OptionsTestSupport.listen(IntentFilters.REFERENCE_LINE_HANDLER_ACTIVITY_RESULT_INTENT);
        NewJobActivity form = Robolectric.buildActivity(NewJobActivity.class).setup().get();
        form.referenceLineButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertStarted(ReferenceLinesHandlerActivity.class, pick.intent);
        ReferenceLinesHandlerActivity picker = Robolectric.buildActivity(ReferenceLinesHandlerActivity.class, pick.intent).setup().get();
        select(picker, 0);
        picker.confirmLoadButton.performClick();
        OptionsTestSupport.idle();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The LINE_ID and LINE_TITLE extras carry the pick back to the job form, which shows the
        // title on its button.
        assertEquals(lineId, result.getLongExtra("LINE_ID", -1));
        assertEquals("Picked", result.getStringExtra("LINE_TITLE"));
        assertEquals(1, broadcasts.size());
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("Picked", form.referenceLineButton.getText().toString());

        // the guidance service started for the job restores the picked line
        Intent start = new Intent(RuntimeEnvironment.getApplication(), NavigationService.class);
        // The mode extra carries the enum's ordinal.
        start.putExtra("NAVIGATION_MODE", NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.ordinal());
        ServiceController<NavigationService> controller = Robolectric.buildService(NavigationService.class, start).create();
        NavigationService service = controller.get();
        try {
            // After create, onStart is called directly with start id 1, as a service start would
            // arrive.
            service.onStart(start, 1);
            // The line is restored off the main thread, so the test waits until both reference
            // points are set.
            OptionsTestSupport.waitFor(() -> service.refA != null && service.refB != null);
            // getPendingTime returns the picked line's id.
            assertEquals(lineId, UserSettingsSingleton.getInstance().getPendingTime());
            assertNotNull(service.referenceLine);
            assertEquals("Picked", service.referenceLine.getName());
        } finally {
            // The service is destroyed in finally, so its work does not carry into other tests
            // even when an assertion fails.
            controller.destroy();
        }
    }
}
