/*
 * Walks one settings profile through the configuration screen: creating it from the current
 * settings, exporting it, loading it back and deleting it. Profile listing and file work finish
 * off the test thread, so each step polls with OptionsTestSupport.waitFor instead of asserting at
 * once. AllowedOverlap is the marker value: it is 0.4 when saved and 0.9 before loading, so only a
 * real load brings 0.4 back.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;

import hu.ralnovik.R;
import hu.ralnovik.configurations.ConfigurationHelper;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationHandlerActivityTest extends FreshAppTest {

    @Test
    public void profilesAreSavedLoadedAndDeleted() throws Exception {
        final ConfigurationHandlerActivity activity = Robolectric.buildActivity(ConfigurationHandlerActivity.class).setup().get();
        // The list is null until the helper has read the profiles, and the steps below rely on it.
        OptionsTestSupport.waitFor(() -> activity.configHelper.getConfigurationNames() != null);

        // A new profile stores the current settings under its name.
        UserSettingsSingleton.getInstance().setAllowedOverlap(0.4);
        activity.newConfigButton.clickListener.onClick(activity.newConfigButton);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.input_dialog_input)).setText("Őszi búza");
        input.findViewById(android.R.id.button1).performClick();
        // The display name maps to a file name with the accents dropped and the space turned into
        // a hyphen, so "Őszi búza" is stored as Oszi-buza.mgconf.
        final File profile = new File(ConfigurationHelper.getConfigurationsDirPath(), "Oszi-buza.mgconf");
        // The list shows the profile in use by its display name.
        OptionsTestSupport.waitFor(() -> activity.configHelper.getConfigurationNames().contains("Őszi búza"));
        assertTrue(profile.isFile());
        assertEquals("Őszi búza", UserSettingsSingleton.getInstance().getRecentlyUsedConfigurationName());

        // Export copies the profiles to Documents/<export folder>/ralnovik-configurations.
        activity.exportButton.clickListener.onClick(activity.exportButton);
        // The export only runs once its confirmation dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        final File exported = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                UserSettingsSingleton.getInstance().getDefaultExportFolder()), "ralnovik-configurations/Oszi-buza.mgconf");
        OptionsTestSupport.waitFor(exported::isFile);

        // Loading it brings the stored values back.
        UserSettingsSingleton.getInstance().setAllowedOverlap(0.9);
        // Selection is by index into configPaths, so the index is looked up from the profile's
        // absolute path rather than assumed.
        activity.selectedIndex = activity.configHelper.configPaths.indexOf(profile.getAbsolutePath());
        activity.loadButton.performClick();
        OptionsTestSupport.waitFor(activity::isFinishing);
        assertEquals(0.4, UserSettingsSingleton.getInstance().getAllowedOverlap(), 1e-6);

        // Deleting asks first and removes the file.
        final ConfigurationHandlerActivity second = Robolectric.buildActivity(ConfigurationHandlerActivity.class).setup().get();
        // A second screen is needed because the load finished the first one; more than one entry
        // means the list holds the new profile along with at least one other.
        OptionsTestSupport.waitFor(() -> second.configHelper.getConfigurationNames() != null
                && second.configHelper.getConfigurationNames().size() > 1);
        second.selectedIndex = second.configHelper.configPaths.indexOf(profile.getAbsolutePath());
        second.deleteButton.clickListener.onClick(second.deleteButton);
        // The delete waits for its confirmation dialog, whose positive button does the removal.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        OptionsTestSupport.waitFor(() -> !profile.exists());
        OptionsTestSupport.waitFor(() -> !second.configHelper.configPaths.contains(profile.getAbsolutePath()));
        assertFalse(profile.exists());
    }
}
