/*
 * Helpers shared by the data management tests: reaching the database, opening Data management
 * entries, reading list rows, driving dialogs, and storing fields and jobs to start from. Database
 * access goes through query, which pairs every open with a release. The list and dialog helpers
 * idle the looper through OptionsTestSupport so the screens have updated before they are read.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.OptionsMenuButtonWithIcon;
import hu.ralnovik.compoundcontrols.SimpleButtonWithIcon;
import hu.ralnovik.database.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.CustomDialog;
import unnamed.GpsFix;
import unnamed.JobItem;
import unnamed.LocationItem;

/** Shared steps of the data management tests (fields, jobs, reference lines, obstacles). */
final class DataTestSupport {

    /** A square of about 84.32 ha: 47.00..47.01 N, 19.00..19.01 E. */
    static final double[][] SQUARE = {{47.0, 19.0}, {47.0, 19.01}, {47.01, 19.01}, {47.01, 19.0}};

    private DataTestSupport() {
    }

    /**
     * Opens the shared handler, runs read and releases it in finally, so the release happens even
     * when read throws; storeField and storeJob write through it too.
     */
    static <T> T query(Function<DatabaseHandler, T> read) {
        DatabaseHandler db = DatabaseHandler.getInstance(RuntimeEnvironment.getApplication());
        db.openDatabase();
        try {
            return read.apply(db);
        } finally {
            db.releaseDatabase();
        }
    }

    /** The Data management grid entry at position, as the menu starts it. */
    static Intent dataMenu(int position) {
        // A fresh menu is built on each call, so its started-activity queue holds only this
        // entry's start.
        DataManagementOptionsActivity menu = Robolectric.buildActivity(DataManagementOptionsActivity.class).setup().get();
        GridView grid = menu.findViewById(R.id.dataMenuOptions);
        OptionsMenuButtonWithIcon button = (OptionsMenuButtonWithIcon) grid.getAdapter().getView(position, null, grid);
        button.onButtonReleased(button.button);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** SimpleButtonWithIcon reacts to touch only; a tap ends in its click listener. */
    static void tap(SimpleButtonWithIcon button) {
        button.clickListener.onClick(button);
    }

    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list without an adapter yields an empty list, which prints as "[]".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Waits for a list that worker threads fill to show these rows. */
    static void assertRows(String expected, ListView list) throws InterruptedException {
        // Polls at most 1200 times at 25 ms, about 30 seconds, idling the looper between tries. If
        // the rows never match, the final assert reports the last rows seen.
        for (int i = 0; i < 1200 && !expected.equals(rows(list).toString()); i++) {
            Thread.sleep(25);
            OptionsTestSupport.idle();
        }
        assertEquals(expected, rows(list).toString());
    }

    static CustomDialog.CheckboxDialog alert() {
        return (CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog();
    }

    /** The screen showed an alert with this title and stayed open. */
    static void assertRefused(android.app.Activity screen, String title) {
        // Reads the latest dialog, so it must run before anything else opens one; the positive
        // button then closes the alert.
        assertEquals(title, alert().headerView.getText().toString());
        assertFalse(screen.isFinishing());
        alert().positiveButton.performClick();
    }

    /** Types one point through the add row at the end of a coordinate list and its dialog. */
    static void typePoint(RecyclerView list, int addButtonId, String latitude, String longitude) {
        // Measuring and laying out makes the RecyclerView bind its children. The last child is the
        // add row that holds the button.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 4000);
        list.getChildAt(list.getChildCount() - 1).findViewById(addButtonId).performClick();
        CustomDialog.InputDialog dialog = (CustomDialog.InputDialog) ShadowDialog.getLatestDialog();
        dialog.inputView.setText(latitude);
        dialog.secondInputView.setText(longitude);
        dialog.positiveButton.performClick();
        OptionsTestSupport.idle();
    }

    static long storeField(String name, double south) {
        // The square is shifted so its south edge sits at south (e.g. south 47.02 gives latitudes
        // 47.02 to 47.03), so several stored fields can lie apart.
        GpsFix field = new GpsFix(name, 0d, 0d, south, 19.0, "comment " + name, false);
        List<Location> points = new ArrayList<>();
        for (double[] p : SQUARE) {
            Location l = new Location("");
            l.setLatitude(p[0] - 47.0 + south);
            l.setLongitude(p[1]);
            points.add(l);
        }
        field.setLocations(points);
        // Gives each stored field a random UUID in place of the first constructor value, which
        // still appears in the comment text.
        field.setName(UUID.randomUUID().toString());
        field.setLatitude(84.32);
        field.setAccuracy(3740);
        return query(db -> db.saveBoundary(field));
    }

    static long storeJob(String address) {
        JobItem job = new JobItem();
        job.setName("2024-05-01 10:00");
        job.setAddress(address);
        job.setOperation("spraying");
        job.setCode(UUID.randomUUID().toString());
        // The job's generated id is needed for its track, so both saves happen inside one query.
        return query(db -> {
            long id = db.saveJob(job);
            List<LocationItem> track = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                // Five points whose third argument steps 19.000, 19.001 and so on up to 19.004,
                // with timestamps 0 to 4000 in steps of 1000.
                LocationItem point = new LocationItem(0, id, 19 + i * 0.001, 47, true);
                point.setTimestamp(1000L * i);
                track.add(point);
            }
            db.insertJobLocations(id, track);
            return id;
        });
    }

    static void assertStarted(Class<?> screen, Intent started) {
        // Fails with an assertion rather than a NullPointerException when no activity was started.
        assertTrue(started != null);
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }
}
