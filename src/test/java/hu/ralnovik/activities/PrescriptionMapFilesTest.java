/*
 * Runs a prescription map end to end. The fixture shapefile is copied into the export folder,
 * imported through the map manager and the import screen with RATE chosen as the value field,
 * picked for a new job, and read back in navigation from two position fixes. The second test
 * stores a map straight into the database, then renames and deletes it through the manager and the
 * editor. Each activity is built separately from the intent the previous one started, and results
 * are handed back by hand. The teardown ends navigation and calls onDeleteNamedObjects with the
 * SHPPOLY_ prefix.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.privotor.display.S3GlobalDefinitions;

import hu.ralnovik.R;
import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.intent.IntentFilters;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import math.geom2d.Point2D;
import unnamed.Annotation2;
import unnamed.CustomDialog;
import unnamed.FieldSection;
import unnamed.ParcelablePoint;
import unnamed.TrackPoint;

/**
 * A prescription shapefile is imported and its rate shows at a position; maps are renamed
 * and deleted. The fixture
 * zones.shp/.shx/.dbf (src/test/resources/prescription) holds two closed square polygons side by
 * side at 47.500-47.501 N: EAST (19.001-19.002 E) with RATE 180.0 and WEST (19.000-19.001 E) with
 * RATE 120.0; the dbf has the fields ZONE (C 10) and RATE (N 8.1).
 */
@RunWith(RobolectricTestRunner.class)
public class PrescriptionMapFilesTest extends FreshAppTest {

    @Before
    public void setUp() {
        // Needed before the import screen's file pick, which FilePickSupport.pick answers.
        FilePickSupport.registerDocuments();
    }

    @After
    public void tearDown() {
        // Only the import test starts navigation. Each test gets a new instance, so the field is
        // null in the other test.
        if (navigation != null) {
            // Pause, stop and destroy run in lifecycle order, so the navigation screen ends as it
            // would on a device before the next test.
            navigation.pause().stop().destroy();
        }
        S3GlobalDefinitions.onDeleteNamedObjects("SHPPOLY_");
    }

    /**
     * Kept as a field so tearDown can end navigation even when an assertion fails partway through.
     */
    private ActivityController<NavigationActivity> navigation;

    @Test
    public void twoZoneMapIsImportedListedAndItsRateShownAtThePosition() throws Exception {
        File folder = FilePickSupport.exportFolder();
        folder.mkdirs();
        // A shapefile needs its .shp, .shx and .dbf parts side by side with the same base name, so
        // all three are copied into the folder the picker lists.
        for (String extension : new String[]{".shp", ".shx", ".dbf"}) {
            try (InputStream in = getClass().getResourceAsStream("/prescription/zones" + extension)) {
                Files.copy(in, new File(folder, "zones" + extension).toPath());
            }
        }

        Intent managerStart = FilePickSupport.openFromDataMenu(4);
        ActivityController<PrescriptionMapHandlerActivity> manager =
                Robolectric.buildActivity(PrescriptionMapHandlerActivity.class, managerStart).setup();
        FilePickSupport.press(manager.get().importButton);
        // The import button starts the import screen. The manager is then paused, as it would be
        // while that screen covers it.
        Intent importStart = shadowOf(manager.get()).getNextStartedActivity();
        manager.pause();
        ImportShapeActivity importer = Robolectric.buildActivity(ImportShapeActivity.class, importStart).setup().get();
        // Feature 4 is not licensed (the licence server refuses every activation), yet the import
        // opens: the gate lets a build that supports the feature through first.
        assertFalse(importer.hasShpFeatureLicense());
        assertEquals(View.VISIBLE, importer.findViewById(R.id.shape_popup_layout).getVisibility());

        importer.importButton.performClick();
        FilePickSupport.pick(importer, "zones.shp");
        // the file is read on the import task's own thread
        OptionsTestSupport.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // Once the progress dialog is gone, the latest dialog is the field choice. Its two items
        // are the dbf fields in column order, ZONE and then RATE.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        assertEquals("RATE", choice.getListView().getAdapter().getItem(1));
        // Picks the second item, RATE, as the value field. Confirming then gives the map one child
        // per zone, two in all.
        choice.getListView().performItemClick(null, 1, 1);
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OptionsTestSupport.idle();
        assertEquals(2, importer.shapeInfo.getChildren().size());
        // The name field starts with the file's base name, without its extension.
        assertEquals("zones", importer.nameEdit.getText().toString());
        importer.nameEdit.setText("Zones 2024");
        importer.saveButton.performClick();
        assertTrue(importer.isFinishing());

        // Resuming the manager shows the saved map in its list under the new name.
        manager.resume();
        assertEquals(1, manager.get().listView.getAdapter().getCount());
        assertEquals("Zones 2024", manager.get().listView.getAdapter().getItem(0));

        // Section control stays off: the rate block alone shows the rate.
        NewJobActivity newJob = Robolectric.buildActivity(NewJobActivity.class).setup().get();
        newJob.prescriptionButton.performClick();
        ShadowActivity.IntentForResult pickerStart = shadowOf(newJob).getNextStartedActivityForResult();
        PrescriptionMapHandlerActivity picker = Robolectric.buildActivity(PrescriptionMapHandlerActivity.class, pickerStart.intent).setup().get();
        // The picker lists the one saved map. Row 0 selects it, and confirm returns it as the
        // picker's result.
        picker.listView.performItemClick(null, 0, 0);
        picker.confirmButton.performClick();
        // The picker's result is passed to the job form by hand, because each activity is built
        // separately.
        shadowOf(newJob).receiveResult(pickerStart.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Zones 2024", newJob.prescriptionButton.getText().toString());
        newJob.findViewById(R.id.newJobOkButton).performClick();
        // The job form's OK button starts navigation, and navigation is built with that same
        // intent.
        Intent navigationStart = shadowOf(newJob).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigationStart.getComponent().getClassName());
        navigation = Robolectric.buildActivity(NavigationActivity.class, navigationStart).setup();
        OptionsTestSupport.idle();

        // 47.5005 N, 19.0015 E lies in the middle of the EAST square (19.001 to 19.002), so its
        // rate of 180 shows with two decimals. 19.0005 lies in WEST, whose rate is 120.
        driveTo(47.5005, 19.0015);
        assertEquals("180.00", AbstractNavigationActivity.variableRateBlock.valueView.getText().toString());
        driveTo(47.5005, 19.0005);
        assertEquals("120.00", AbstractNavigationActivity.variableRateBlock.valueView.getText().toString());
    }

    @Test
    public void mapIsRenamedAndDeleted() throws Exception {
        // The map is built directly for the database, with one section at rate 120. Its outline is
        // closed by repeating its first point.
        Annotation2 map = new Annotation2(0);
        map.setText("Zones 2024");
        FieldSection zone = new FieldSection(0, 120.0);
        zone.setItems(new ArrayList<>(Arrays.asList(new TrackPoint(0, 47.5, 19.0, 0), new TrackPoint(0, 47.501, 19.0, 0),
                new TrackPoint(0, 47.501, 19.001, 0), new TrackPoint(0, 47.5, 19.0, 0))));
        map.setChildren(new ArrayList<>(Arrays.asList(zone)));
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // The returned id is kept so that deleting the map can later be shown to delete its
        // sections too.
        long id = db.saveShapeInfo(map);
        db.releaseDatabase();

        ActivityController<PrescriptionMapHandlerActivity> manager =
                Robolectric.buildActivity(PrescriptionMapHandlerActivity.class, FilePickSupport.openFromDataMenu(4)).setup();
        OptionsTestSupport.idle();
        // The row is selected before edit is pressed, since edit acts on the selected map.
        manager.get().listView.performItemClick(null, 0, 0);
        FilePickSupport.press(manager.get().editButton);
        ShadowActivity.IntentForResult editorStart = shadowOf(manager.get()).getNextStartedActivityForResult();
        manager.pause();
        PrescriptionMapEditorActivity editor = Robolectric.buildActivity(PrescriptionMapEditorActivity.class, editorStart.intent).setup().get();
        assertEquals("Zones 2024", editor.nameInput.getText().toString());
        editor.nameInput.setText("North zones");
        editor.saveButton.performClick();
        // The editor's result code and intent are handed back to the manager by hand. Resuming the
        // manager then shows the new name.
        shadowOf(manager.get()).receiveResult(editorStart.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        manager.resume();
        assertEquals("North zones", manager.get().listView.getAdapter().getItem(0));

        manager.get().listView.performItemClick(null, 0, 0);
        FilePickSupport.press(manager.get().deleteButton);
        ((CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        assertEquals(0, manager.get().listView.getAdapter().getCount());
        db.openDatabase();
        // Both the map and its sections are gone from the database, not only from the list.
        assertEquals(0, db.getShapes().size());
        assertEquals(0, db.getFieldSections(id).size());
        db.releaseDatabase();
    }

    /** A position fix as the location service sends it to the navigation screen. */
    static void driveTo(double latitude, double longitude) {
        // Sends the fast-update location broadcast with the plain fix and the same point in meter
        // coordinates from the shared calculator. The looper then runs so that the screen has
        // handled the fix before the caller reads the rate.
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Point2D meters = MeterCoordinateSystemCalculator.getInstance().locationToMeterPoint(latitude, longitude);
        Intent fix = IntentFilters.NEW_LOCATION_INTENT_FAST_UPDATE.createIntent();
        fix.putExtra("COORDINATE", location);
        fix.putExtra("COORDINATE_IN_METER", new ParcelablePoint(meters.x(), meters.y()));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(fix);
        OptionsTestSupport.idle();
    }
}
