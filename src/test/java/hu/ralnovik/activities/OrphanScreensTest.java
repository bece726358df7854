/*
 * Starts each screen that nothing in the program opens, directly from the Intent or arguments it
 * expects, and checks what it answers. The answer is read from the result code and result intent,
 * from a local broadcast captured by a receiver registered before the screen starts, or from rows
 * written to the jobs database. Work that a screen runs on its own thread is awaited by polling
 * the database. Work posted to the main thread runs only after an explicit idle call.
 */
package hu.ralnovik.activities;

import static hu.ralnovik.activities.DataTestSupport.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.nononsenseapps.filepicker.FilePickerActivity;

import hu.ralnovik.R;
import hu.ralnovik.fragments.NewBoundaryFragment;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/** The screens that nothing in the program starts, each started by its Intent and extras. */
@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest extends FreshAppTest {

    @Test
    public void informationShowsTitleAndTextAndClosesOnOk() {
        // The screen takes its heading from the TITLE extra and its body from the INFO extra.
        Intent intent = new Intent().putExtra("TITLE", "Calibration").putExtra("INFO", "Drive straight for 50 m.");
        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        assertEquals("Calibration", screen.titleView.getText().toString());
        assertEquals("Drive straight for 50 m.", ((TextView) screen.findViewById(R.id.info_text)).getText().toString());
        screen.findViewById(R.id.ok_button).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sessionItemDialogsAnswerWithTheChosenButton() {
        StartFieldInSessionActivity field = Robolectric.buildActivity(StartFieldInSessionActivity.class).setup().get();
        assertEquals(field.getString(R.string.start_field), field.titleView.getText().toString());
        // Releasing the first button answers 111 and finishes the screen.
        field.firstButton.onButtonReleased(field.firstButton.button);
        assertEquals(111, shadowOf(field).getResultCode());
        assertTrue(field.isFinishing());

        StartRefLineInSessionActivity line = Robolectric.buildActivity(StartRefLineInSessionActivity.class).setup().get();
        line.secondButton.onButtonReleased(line.secondButton.button);
        assertEquals(222, shadowOf(line).getResultCode());
        StartRefLineInSessionActivity cancelled = Robolectric.buildActivity(StartRefLineInSessionActivity.class).setup().get();
        cancelled.cancelButton.onButtonReleased(cancelled.cancelButton.button);
        // The cancel button leaves the result code at 0, which is Activity.RESULT_CANCELED.
        assertEquals(0, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void fileExportReturnsThePickedFolderAndAutoLoad() {
        File folder = new File(Environment.getExternalStorageDirectory(), "exports");
        folder.mkdirs();
        Intent intent = new Intent().putExtra("OPEN_ENABLE_VISIBLE", true);
        FileExportActivity screen = Robolectric.buildActivity(FileExportActivity.class, intent).setup().get();
        screen.findViewById(R.id.button_browse).performClick();
        // Browse opens the file picker for a result, and the picker is asked to choose
        // directories.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(FilePickerActivity.MODE_DIR, picker.intent.getIntExtra(FilePickerActivity.EXTRA_MODE, -1));
        // Feeding the folder URI back as the picker's result makes the screen take that folder as
        // its path.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
        ((CheckBox) screen.findViewById(R.id.auto_load_checkbox)).setChecked(true);
        screen.findViewById(R.id.button_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(folder.getPath(), result.getStringExtra("FILE_PATH"));
        assertTrue(result.getBooleanExtra("FILE_AUTO_LOAD", false));
        assertEquals(folder.getPath(), UserSettingsSingleton.getInstance().getFileExportPath());
    }

    @Test
    public void kmlImportStoresTheCoordinatesAsANewJob() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DIR");
        dir.mkdirs();
        File kml = new File(dir, "rows.kml");
        try (FileWriter out = new FileWriter(kml)) {
            // The KML holds four coordinate lines in longitude,latitude,altitude order. "not,a
            // number" cannot be parsed, so only three points are expected, with latitudes 47.0,
            // 47.002 and 47.004.
            out.write("<kml>\n<coordinates>\n19.0,47.0,0\n19.001,47.002,0\nnot,a number\n19.002,47.004,0\n</coordinates>\n</kml>\n");
        }
        KMLImportActivity screen = Robolectric.buildActivity(KMLImportActivity.class).setup().get();
        screen.findViewById(R.id.import_kml_open_button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> names = java.util.Arrays.asList(shadowOf(picker).getItems());
        // The item is looked up by name, so the test does not depend on the order in which the
        // dialog lists files.
        shadowOf(picker).clickOnItem(names.indexOf("rows.kml"));
        assertEquals(kml.getPath(), ((EditText) screen.findViewById(R.id.import_kml_path_edit)).getText().toString());

        // The import runs off the main thread. waitFor polls up to 1200 times at 25 ms (about 30
        // s), idling the main looper between polls.
        OptionsTestSupport.waitFor(() -> latitudes().length == 3);
        assertArrayEquals(new double[]{47.0, 47.002, 47.004}, latitudes(), 1e-9);
        // The new job's Date column is expected to hold "IMPORTED" followed by the source file
        // path.
        assertEquals("IMPORTED" + kml.getPath(), query(db -> {
            Cursor c = db.openDatabase().rawQuery("SELECT Date FROM Jobs", null);
            try {
                return c.moveToNext() ? c.getString(0) : null;
            } finally {
                c.close();
                db.releaseDatabase();
            }
        }));
    }

    /**
     * Reads the latitudes of locations that belong to a job, in row id order, which is insertion
     * order. The cursor is closed and the database released even if reading fails.
     */
    private static double[] latitudes() {
        return query(db -> {
            Cursor c = db.openDatabase().rawQuery("SELECT L.Latitude FROM JobLocations L JOIN Jobs J ON L.JobId = J.Id ORDER BY L.Id", null);
            try {
                double[] result = new double[c.getCount()];
                for (int i = 0; c.moveToNext(); i++) {
                    result[i] = c.getDouble(0);
                }
                return result;
            } finally {
                c.close();
                db.releaseDatabase();
            }
        });
    }

    @Test
    public void newBoundaryBroadcastsTheChosenPath() {
        // The receiver is registered before the screen exists, so a broadcast sent during save is
        // captured.
        List<Intent> sent = OptionsTestSupport.listen(IntentFilters.NEW_BOUNDARY_INTENT);
        double[] lat = {47.0, 47.0, 47.01, 47.01};
        double[] lon = {19.0, 19.01, 19.01, 19.0};
        Intent intent = new Intent().putExtra("BOUNDARY_LATITUDE", lat).putExtra("BOUNDARY_LONGITUDE", lon);
        NewBoundaryActivity screen = Robolectric.buildActivity(NewBoundaryActivity.class, intent).setup().get();
        OptionsTestSupport.idle();
        screen.nameInput.setText("Recorded field");
        screen.findViewById(R.id.rightNewPanelSaveButton).performClick();
        OptionsTestSupport.idle();

        assertEquals(1, sent.size());
        Intent boundary = sent.get(0);
        assertTrue(boundary.getBooleanExtra("BOUNDARY_ALLOW_TO_SAVE", false));
        assertEquals("Recorded field", boundary.getStringExtra("BOUNDARY_NAME"));
        assertEquals(4, boundary.getDoubleArrayExtra("BOUNDARY_LATITUDE").length);
        // 0.01° of latitude is about 1112 m, and 0.01° of longitude at 47° is about 758 m, so the
        // square covers 1112 × 758 ≈ 842,900 m², about 84.3 ha.
        assertEquals(84.3, boundary.getDoubleExtra("BOUNDARY_AREA", 0), 0.5);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newBoundaryPerimeterIncludesTheClosingEdge() {
        List<Intent> sent = OptionsTestSupport.listen(IntentFilters.NEW_BOUNDARY_INTENT);
        Intent intent = new Intent().putExtra("BOUNDARY_LATITUDE", new double[]{47.0, 47.0, 47.01, 47.01})
                .putExtra("BOUNDARY_LONGITUDE", new double[]{19.0, 19.01, 19.01, 19.0});
        NewBoundaryActivity screen = Robolectric.buildActivity(NewBoundaryActivity.class, intent).setup().get();
        OptionsTestSupport.idle();
        // No name is typed here, so this test only checks the perimeter.
        screen.findViewById(R.id.rightNewPanelSaveButton).performClick();
        OptionsTestSupport.idle();

        // two 1112 m and two 758 m sides
        assertEquals(3740.5, sent.get(0).getDoubleExtra("BOUNDARY_PERIMETER", 0), 5);
    }

    @Test
    public void newBoundaryWithoutAPathStillAnswersOnSave() {
        List<Intent> sent = OptionsTestSupport.listen(IntentFilters.NEW_BOUNDARY_INTENT);
        // Without boundary extras, save still broadcasts, with an empty latitude array, and
        // finishes the screen.
        NewBoundaryActivity screen = Robolectric.buildActivity(NewBoundaryActivity.class).setup().get();
        OptionsTestSupport.idle();
        screen.findViewById(R.id.rightNewPanelSaveButton).performClick();
        OptionsTestSupport.idle();

        assertEquals(1, sent.size());
        assertEquals(0, sent.get(0).getDoubleArrayExtra("BOUNDARY_LATITUDE").length);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newBoundaryFragmentBroadcastsTheChosenOffsetPath() {
        List<Intent> sent = OptionsTestSupport.listen(IntentFilters.NEW_BOUNDARY_INTENT);
        Bundle arguments = new Bundle();
        arguments.putDoubleArray("BOUNDARY_LATITUDE", new double[]{47.0, 47.0, 47.01, 47.01});
        arguments.putDoubleArray("BOUNDARY_LONGITUDE", new double[]{19.0, 19.01, 19.01, 19.0});
        // The working width is set before the fragment is created and is expected to widen the
        // outer path.
        UserSettingsSingleton.getInstance().setVehicleWidth(20);
        NewBoundaryFragment fragment = new NewBoundaryFragment();
        fragment.setArguments(arguments);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist for the checks below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        OptionsTestSupport.idle();
        assertEquals(View.VISIBLE, fragment.outerOptionLayout.getVisibility());
        // Tapping the outer icon picks the offset path outside the recorded one.
        fragment.outerIcon.performClick();
        OptionsTestSupport.idle();
        fragment.nameInput.setText("Headland");
        fragment.rootView.findViewById(R.id.acceptButton).performClick();
        OptionsTestSupport.idle();

        assertEquals(1, sent.size());
        assertEquals("Headland", sent.get(0).getStringExtra("BOUNDARY_NAME"));
        // The broadcast carries exactly the points of the path at outerIndex.
        assertEquals(fragment.boundaryPaths[fragment.outerIndex].size(), sent.get(0).getDoubleArrayExtra("BOUNDARY_LATITUDE").length);
        // the outer path lies half of the 20 m working width outside the 84.32 ha square
        assertEquals(88.3, sent.get(0).getDoubleExtra("BOUNDARY_AREA", 0), 0.5);
    }
}
