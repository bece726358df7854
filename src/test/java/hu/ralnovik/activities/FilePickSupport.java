package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.OptionsMenuButtonWithIcon;
import hu.ralnovik.compoundcontrols.SimpleButtonWithIcon;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Picks files as a user does on Android 15: the document tree picker, then the app's file list. */
final class FilePickSupport {

    private FilePickSupport() {
    }

    /**
     * Puts the device's external storage documents provider (a stand-in) in place. As on a device,
     * the public folders (Documents, Download) lie in the external storage root, which Robolectric
     * otherwise keeps apart.
     */
    static void registerDocuments() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.name = ExternalStorageProvider.class.getName();
        info.packageName = RuntimeEnvironment.getApplication().getPackageName();
        info.exported = true;
        info.grantUriPermissions = true;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForProvider(
                new ComponentName(info.packageName, info.name), new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
    }

    /** Opens an entry of the data management menu and returns the intent that starts its screen. */
    static Intent openFromDataMenu(int entry) {
        DataManagementOptionsActivity menu = Robolectric.buildActivity(DataManagementOptionsActivity.class).setup().get();
        GridView grid = menu.findViewById(R.id.dataMenuOptions);
        OptionsMenuButtonWithIcon button = (OptionsMenuButtonWithIcon) grid.getAdapter().getView(entry, null, grid);
        button.onButtonReleased(button.button);
        Intent started = shadowOf(menu).getNextStartedActivity();
        // startActivity goes through startActivityForResult, which Robolectric records as well
        while (shadowOf(menu).getNextStartedActivityForResult() != null) {
            // drained, so only the screen's own requests remain
        }
        return started;
    }

    /** Touches the icon of a button as a finger does: the button acts on touch down. */
    static void press(SimpleButtonWithIcon button) {
        button.iconView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** Whether a dialog on screen shows text. */
    static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
        assertTrue(chooser.fileNames.toString(), row >= 0);
        chooser.fileList.performItemClick(null, row, row);
        chooser.findViewById(R.id.buttonImportOk).performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(caller).receiveResult(chooserStart.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        return chooser;
    }
}
