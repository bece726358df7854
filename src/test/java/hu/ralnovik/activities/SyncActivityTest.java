/*
 * Runs cloud login and sync from the sync screen against a local sync server whose URL is written
 * into the settings before the screen starts. Rows made on this device (a field, an edited job and
 * an AB reference line) must reach the server. Rows the server already holds from another device
 * must arrive in the local database by Uuid, and the sync time must be stored. A wrong activation
 * code must leave the user logged out, with the login form and an error alert shown. The helpers
 * read the server's rows and the local database once the sync has finished.
 */
package hu.ralnovik.activities;

import static hu.ralnovik.activities.DataTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.fasterxml.jackson.databind.JsonNode;

import hu.ralnovik.R;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.CloudSyncStandIn;
import unnamed.ReferenceLineContainer;

/** Cloud login and sync of the device's fields, jobs and lines with the sync server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest extends FreshAppTest {

    private static SyncActivity openWith(CloudSyncStandIn server) {
        // Written with commit() before the activity is built, so the setting is stored when the
        // screen reads the server URL during setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE).edit()
                .putString("CLOUD_SYNC_SERVER_URL", server.baseUrl()).commit();
        return Robolectric.buildActivity(SyncActivity.class).setup().get();
    }

    private static void login(SyncActivity screen, String email, String code) {
        screen.emailField.setText(email);
        screen.passwordField.setText(code);
        // The click only starts the login; callers wait for its result on the screen.
        screen.loginButton.performClick();
    }

    private static List<String> values(CloudSyncStandIn server, String table, String field) {
        List<String> result = new ArrayList<>();
        for (JsonNode row : server.rows(table)) {
            // path() never returns null, so a row without the field still adds its text form
            // instead of failing.
            result.add(row.path(field).asText());
        }
        return result;
    }

    private static String localText(String sql, String arg) {
        return query(db -> {
            // Only the first column of the first row is read; no matching row gives null.
            Cursor c = db.openDatabase().rawQuery(sql, new String[]{arg});
            try {
                return c.moveToNext() ? c.getString(0) : null;
            } finally {
                // Closing the cursor and releasing the database happen in finally, so a failing
                // read still hands the shared handle back.
                c.close();
                db.releaseDatabase();
            }
        });
    }

    @Test
    public void loginPushesTheDevicesRowsAndPullsAnotherDevicesRows() throws Exception {
        try (CloudSyncStandIn server = new CloudSyncStandIn("farmer@example.com", "ACT-1234")) {
            // These rows come from another device: the job points at this field through
            // BoundaryUuid, and both carry Uuids the local database does not have yet, so they can
            // only arrive by a pull.
            server.putRow("Boundary", "{\"Id\":\"900\",\"Address\":\"Far field\",\"Area\":1.5,\"Path\":10.0,\"Comment\":\"tablet B\","
                    + "\"InitialLongitude\":19.1,\"InitialLatitude\":47.1,\"IsDeleted\":0,\"LastModification\":5,\"Uuid\":\"field-b\"}");
            server.putRow("Jobs", "{\"Id\":\"901\",\"IsDeleted\":\"0\",\"Address\":\"Far job\",\"Date\":\"2024-06-01 08:00\","
                    + "\"BoundaryUuid\":\"field-b\",\"LastModification\":5,\"Uuid\":\"job-b\"}");
            long field = DataTestSupport.storeField("North", 47.0);
            long job = DataTestSupport.storeJob("Old job");
            // edited as the session editor saves it, which stamps the job for the next sync
            query(db -> db.updateJobInfo(job, "Home job", "", "", "spraying", ""));
            ReferenceLineContainer line = new ReferenceLineContainer();
            line.setName("AB home");
            line.points = new ArrayList<>();
            // A line with no points, saved in AB straight mode with a fixed millisecond timestamp.
            query(db -> db.insertReferenceLineWithMode(null, line, NavigationMode.NAVIGATION_MODE_AB_STRAIGHT.getValue(), 1700000000000L));

            SyncActivity screen = openWith(server);
            login(screen, "farmer@example.com", "ACT-1234");
            // The sync button only appears after a successful login.
            OptionsTestSupport.waitFor(() -> screen.syncButton.getVisibility() == View.VISIBLE);
            assertTrue(UserSettingsSingleton.getInstance().isSyncLoggedIn());

            screen.syncButton.performClick();
            // release-connection as the newest request marks the end of the sync exchange; the
            // dialog closing follows it.
            OptionsTestSupport.waitFor(() -> !server.requests.isEmpty()
                    && server.requests.get(server.requests.size() - 1).path.equals("/release-connection"));
            OptionsTestSupport.waitFor(() -> !screen.progressDialog.isShowing());

            assertTrue(values(server, "Boundary", "Id").contains(String.valueOf(field)));
            assertTrue(values(server, "Jobs", "Id").contains(String.valueOf(job)));
            assertTrue(values(server, "Jobs", "Address").contains("Home job"));
            assertTrue(values(server, "ReferenceLines", "Name").contains("AB home"));
            assertFalse(server.rows("JobLocations").isEmpty());
            // Pulled rows are looked up by their Uuid, not by an id.
            assertEquals("Far field", localText("SELECT Address FROM Boundary WHERE Uuid = ?", "field-b"));
            assertEquals("Far job", localText("SELECT Address FROM Jobs WHERE Uuid = ?", "job-b"));
            // The time saved in the settings is the one the client ended the sync with.
            assertEquals(UserSettingsSingleton.getInstance().getSyncLastTime(), screen.cloudClient.getSyncTime());
        }
    }

    @Test
    public void wrongActivationCodeIsRefused() throws Exception {
        try (CloudSyncStandIn server = new CloudSyncStandIn("farmer@example.com", "ACT-1234")) {
            SyncActivity screen = openWith(server);
            login(screen, "farmer@example.com", "ACT-9999");
            // Exactly one request, the login, reaches the server; no sync follows a refused code.
            OptionsTestSupport.waitFor(() -> server.requests.size() == 1 && !screen.progressDialog.isShowing());
            // Lets the UI work posted after the failed login run before the screen is checked.
            OptionsTestSupport.idle();
            assertFalse(UserSettingsSingleton.getInstance().isSyncLoggedIn());
            assertEquals(View.VISIBLE, screen.loginForm.getVisibility());
            assertEquals(View.GONE, screen.syncButton.getVisibility());
            assertEquals(screen.getString(R.string.error), DataTestSupport.alert().headerView.getText().toString());
        }
    }
}
