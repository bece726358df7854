/*
 * Tests the main menu's update check against a test HTTP server that offers a given version and
 * file. A newer version opens an offer dialog, and accepting it queues a download. The downloaded
 * archive goes to the package installer only when its signature matches the installed app. Without
 * a newer version, the release notes screen opens on every start until its box is ticked. Each
 * start writes the server URL to preferences before building the menu, then waits for the route
 * fetch task to finish.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Environment;

import hu.ralnovik.R;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import standins.UpdateServerStandIn;
import unnamed.CustomDialog;

/** The update check of the main menu, the update download and the release notes. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdaterTest extends FreshAppTest {

    /**
     * Source of preferences, system services and the application's started-activity queue used by
     * the checks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created by each test with the version it offers; left null if a test fails before creating
     * it, hence the null check in tearDown.
     */
    private UpdateServerStandIn server;

    @Before
    public void setUp() {
        // As on a device, the public Download folder lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /** The release notes screen the main menu started, or null. */
    private static Intent releaseNotes(MainActivity main) {
        // Drains the menu's started-activity queue until the release notes intent or the end.
        // Intents passed over are consumed, so a later call sees only newer starts.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null
                    && started.getComponent().getClassName().equals(ReleaseWelcomeActivity.class.getName())) {
                return started;
            }
        }
        return null;
    }

    /** Starts the main menu with the updater pointed at the stand-in and waits for its check. */
    private MainActivity startMainMenu() throws InterruptedException {
        // commit writes synchronously, so the URL is stored before MainActivity reads it during
        // setup.
        app.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE).edit()
                .putString("UPDATE_SERVER_URL", server.folderUrl()).commit();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The check runs on an AsyncTask that waitFor polls until FINISHED. The server's last
        // logged request must be route.txt under its folder, proving the check reached this
        // server.
        OptionsTestSupport.waitFor(() -> main.autoUpdater.routeFetchTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(UpdateServerStandIn.FOLDER + "route.txt", server.requests.get(server.requests.size() - 1).path);
        return main;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalledOnlyWhenSignedAsTheApp() throws Exception {
        // Version 2.4.6 with code 247 is one above the 2.4.5 and 246 that the no-update test
        // offers, and that version does produce an offer.
        server = new UpdateServerStandIn("2.4.6", 247, "ralnovik-2.4.6.apk", "apk bytes".getBytes(StandardCharsets.UTF_8));
        MainActivity main = startMainMenu();

        // The offer is the most recent dialog, and its header must name the offered version.
        CustomDialog.CheckboxDialog offer = (CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertTrue(offer.headerView.getText().toString().contains("2.4.6"));
        offer.positiveButton.performClick();

        // Robolectric's download service queues the request but moves no bytes: the test does the
        // transfer from the stand-in to the requested destination, marks it successful, then
        // reports completion.
        ShadowDownloadManager downloads = shadowOf(app.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(main.autoUpdater.downloadId));
        // The request must point at the offered file under the server folder and save it to a file
        // named AppUpdate.apk.
        assertEquals(server.folderUrl() + "ralnovik-2.4.6.apk", request.getUri().toString());
        File apk = new File(request.getDestination().getPath());
        assertEquals("AppUpdate.apk", apk.getName());
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The archive is this app's package, signed with another certificate than the installed app.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // Signatures built from different bytes are unequal. The installed package gets appSigner
        // and the archive gets the other, so the two do not match.
        Signature appSigner = new Signature(new byte[] {1, 2, 3, 4});
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {appSigner};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {new Signature(new byte[] {9, 9, 9, 9})};
        packages.setPackageArchiveInfo(apk.getPath(), archive);
        // Emptying the queue first means the null check below can only see a start caused by this
        // broadcast.
        shadowOf(app).clearNextStartedActivities();
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, main.autoUpdater.downloadId);
        app.sendBroadcast(done);
        OptionsTestSupport.idle();
        // A mismatched signature starts no activity at all, not even the installer.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The same file signed as the installed app goes to the package installer.
        archive.signatures = new Signature[] {appSigner};
        app.sendBroadcast(done);
        OptionsTestSupport.idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer gets a content URI from the app's provider, named by package name plus
        // ".provider", rather than a file path.
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".provider", install.getData().getAuthority());
    }

    @Test
    public void withoutNewerVersionTheReleaseNotesShowUntilDontShowIsTicked() throws Exception {
        // Same version and code as the one the menu already treats as current. The empty file is
        // never requested, as the download count of 0 shows.
        server = new UpdateServerStandIn("2.4.5", 246, "ralnovik-2.4.5.apk", new byte[0]);
        Intent notes = releaseNotes(startMainMenu());
        assertNotNull(notes);
        assertEquals(0, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());

        // Closed without the box: shown again on the next start.
        ReleaseWelcomeActivity welcome = Robolectric.buildActivity(ReleaseWelcomeActivity.class, notes).setup().get();
        welcome.findViewById(R.id.release_welcome_ok_button).performClick();
        assertTrue(welcome.isFinishing());
        // Each startMainMenu builds a new MainActivity over the same preferences, so this is the
        // second start seen by the app.
        notes = releaseNotes(startMainMenu());
        assertNotNull(notes);

        welcome = Robolectric.buildActivity(ReleaseWelcomeActivity.class, notes).setup().get();
        welcome.findViewById(R.id.release_welcome_checkbox).performClick();
        welcome.findViewById(R.id.release_welcome_ok_button).performClick();
        // After the box and OK, isNewVersionPopupShown("2.4.5") returns false and the next start
        // opens no notes screen.
        assertFalse(UserSettingsSingleton.getInstance().isNewVersionPopupShown("2.4.5"));
        assertNull(releaseNotes(startMainMenu()));
    }
}
