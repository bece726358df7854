package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.android.externalstorage.ExternalStorageProvider;

import hu.ralnovik.R;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Picks files as a user does on Android 15: the document tree picker, then the app's file list. */
final class FilePickSupport {

    private FilePickSupport() {
    }

    /** Puts the device's external storage documents provider (a stand-in) in place. */
    static void registerDocuments() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.name = ExternalStorageProvider.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
                new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    /** Documents/<export folder>, where the screens write their exports. */
    static File exportFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                UserSettingsSingleton.getInstance().getDefaultExportFolder());
    }

    /**
     * Answers the file chooser that caller has just opened: grants the export folder in the tree
     * picker if it asks, taps the row named fileName, presses OK and hands the result back to caller.
     * Returns the chooser for checks of its list.
     */
    static FileImportActivity pick(Activity caller, String fileName) {
        ShadowActivity.IntentForResult chooserStart = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(FileImportActivity.class.getName(), chooserStart.intent.getComponent().getClassName());
        FileImportActivity chooser = Robolectric.buildActivity(FileImportActivity.class, chooserStart.intent).setup().get();
        ShadowActivity.IntentForResult tree = shadowOf(chooser).getNextStartedActivityForResult();
        if (tree != null) {
            assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, tree.intent.getAction());
            String folder = "primary:" + Environment.DIRECTORY_DOCUMENTS + "/"
                    + UserSettingsSingleton.getInstance().getDefaultExportFolder();
            shadowOf(chooser).receiveResult(tree.intent, Activity.RESULT_OK,
                    new Intent().setData(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, folder)));
        }
        int row = chooser.fileNames.indexOf(fileName);
        if (row < 0) {
            return chooser;
        }
        chooser.fileList.performItemClick(null, row, row);
        chooser.findViewById(R.id.buttonImportOk).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(caller).receiveResult(chooserStart.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return chooser;
    }
}
