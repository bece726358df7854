/*
 * Drives the options screen under Robolectric and checks three things: that its grid shows the
 * visible menu entries in order and each one opens its screen, that a recycled grid button rebinds
 * to the entry it now shows, and that the recent-files dialog shares or deletes recent logs. Grid
 * clicks go through the button's release handler rather than through touch events. Each started
 * screen is read from the activity shadow's queue of started activities. Code that the dialogs
 * post to the main looper only runs after an explicit idle call.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.OptionsMenuButtonWithIcon;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest extends FreshAppTest {

    /** Clicks grid entry i as a tap on its button does and returns the screen it started. */
    private static Intent click(OptionsActivity activity, GridView grid, int i) {
        // Passing null as the convertView makes the adapter build a fresh button, so the click
        // goes through a newly bound view.
        OptionsMenuButtonWithIcon button = (OptionsMenuButtonWithIcon) grid.getAdapter().getView(i, null, grid);
        button.onButtonReleased(button.button);
        // The shadow returns the next queued started intent and removes it from the queue, so each
        // call sees only the screen started by this click.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gridListsTheVisibleEntriesAndEachOpensItsScreen() {
        // setup() takes the activity through create, start and resume, so the grid is filled
        // before it is read.
        ActivityController<OptionsActivity> controller = Robolectric.buildActivity(OptionsActivity.class).setup();
        OptionsActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.layout_options_grid);

        // A LinkedHashMap keeps insertion order, which is the order the grid is expected to list
        // its entries in. A null value marks an entry that opens a dialog instead of a screen.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.menu_option_configuration_handler, ConfigurationHandlerActivity.class);
        screens.put(R.id.menu_option_general_settings, GeneralSettingsActivity.class);
        screens.put(R.id.menu_option_overlay, OverlayActivity.class);
        screens.put(R.id.menu_option_gauge_selection, GaugeSelectionActivity.class);
        screens.put(R.id.menu_option_gps_source, GpsSourceSelectionActivity.class);
        screens.put(R.id.menu_option_size_and_alignment, SizeAndAlignmentActivity.class);
        screens.put(R.id.menu_option_antenna_alignment, AntennaAlignmentActivity.class);
        screens.put(R.id.menu_option_section_control, SectionControlActivity2.class);
        screens.put(R.id.menu_option_as_config, AutoSteeringConfigActivity.class);
        screens.put(R.id.menu_option_tilt_comp_config, TiltCompensationConfigActivity.class);
        screens.put(R.id.menu_option_guidance_modes, GuidanceModesActivity.class);
        screens.put(R.id.menu_option_display_option, DisplayOptionsActivity.class);
        screens.put(R.id.menu_option_alarms, AlarmsActivity.class);
        screens.put(R.id.menu_option_recent_files, null);
        screens.put(R.id.menu_option_activate_feature, FeatureLicensingActivity.class);
        screens.put(R.id.menu_option_help, HelpAndAboutActivity.class);

        // Hydraulic control and the developer entry are hidden by default, manual valve control
        // needs an active section controller.
        List<Integer> ids = new ArrayList<>(screens.keySet());
        // There are 16 expected entries, so any entry shown or hidden unexpectedly changes the
        // count.
        assertEquals(ids.size(), grid.getAdapter().getCount());
        for (int i = 0; i < ids.size(); i++) {
            // Each grid item's id must equal the menu option's resource id at the same position.
            assertEquals((long) ids.get(i), grid.getAdapter().getItemId(i));
            Intent started = click(activity, grid, i);
            if (screens.get(ids.get(i)) == null) {
                // The recent files entry asks first.
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            } else {
                // started is only read here because the recent-files entry starts no activity.
                assertEquals(screens.get(ids.get(i)).getName(), started.getComponent().getClassName());
            }
        }

        // A hidden entry leaves the grid on the next resume.
        UserSettingsSingleton.getInstance().getSharedPreferences().edit()
                .putBoolean("OPTIONS_MENU_CONFIG_VISIBILITY_ALARMS", false).commit();
        // commit() writes the preference synchronously, so the pause and resume that follow
        // rebuild the grid from the updated visibility.
        controller.pause().resume();
        grid = activity.findViewById(R.id.layout_options_grid);
        // Hiding the alarms entry leaves 16 - 1 = 15 entries.
        assertEquals(ids.size() - 1, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            assertFalse(grid.getAdapter().getItemId(i) == R.id.menu_option_alarms);
        }
    }

    @Test
    public void aRecycledGridButtonShowsAndOpensItsNewEntry() {
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.layout_options_grid);
        // After a re-layout the grid hands the first entry's button (Configurations) to the seventh.
        View recycled = grid.getAdapter().getView(0, null, grid);
        // In the expected order, index 6 is the antenna alignment entry (0 configurations, 1
        // general, … 6 antenna). Passing entry 0's view as convertView makes the adapter reuse it.
        OptionsMenuButtonWithIcon button = (OptionsMenuButtonWithIcon) grid.getAdapter().getView(6, recycled, grid);
        // Both the label and the click target must follow the new position; a stale binding would
        // still show and open Configurations.
        assertEquals("Antenna offsets", button.button.getText().toString());
        button.onButtonReleased(button.button);
        assertEquals(AntennaAlignmentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentLogsAreSentOrDeleted() throws Exception {
        OptionsActivity activity = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        File logs = new File(UserSettingsSingleton.getInstance().getLogFilesPath());
        // mkdirs() returns false when the folder already exists, so isDirectory() accepts a folder
        // left over from earlier.
        assertTrue(logs.mkdirs() || logs.isDirectory());
        File older = new File(logs, "RalnoVik-1.log");
        File newer = new File(logs, "RalnoVik-2.log");
        File old = new File(logs, "RalnoVik-0.log");
        for (File f : new File[]{older, newer, old}) {
            try (FileWriter w = new FileWriter(f)) {
                w.write("log line\n");
            }
        }
        long now = System.currentTimeMillis();
        // The timestamps put RalnoVik-2 first and RalnoVik-1 one minute before it, which fixes the
        // expected newest-first order.
        older.setLastModified(now - 60_000);
        newer.setLastModified(now);
        // Sixty-two days back lies outside the recent range the dialog lists, so this log must be
        // neither listed nor deleted.
        old.setLastModified(now - 62L * 24 * 3600 * 1000);

        new OptionsActivity.RecentFilesDialogFragment().show(activity.getSupportFragmentManager(), "dialog");
        // Idling runs the fragment transaction that creates and shows the dialog.
        OptionsTestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only last month's logs are listed, newest first.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("RalnoVik-2.log", dialog.getListView().getAdapter().getItem(0));
        // Clicking positions 0 and 1 picks both listed logs, and both are expected as attachments.
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getListView().performItemClick(null, 1, 1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OptionsTestSupport.idle();

        // The share goes out as a chooser that wraps an ACTION_SEND_MULTIPLE intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> attachments = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attachments.size());
        // The attachments are content URIs under the app's provider authority, not file paths.
        assertEquals("content", attachments.get(0).getScheme());
        assertEquals("hu.ralnovik.provider", attachments.get(0).getAuthority());

        // Delete asks again and then removes every listed log.
        new OptionsActivity.RecentFilesDialogFragment().show(activity.getSupportFragmentManager(), "dialog2");
        OptionsTestSupport.idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button asks for a confirmation instead of deleting at once.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        OptionsTestSupport.idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // android.R.id.button1 is the platform alert dialog's positive button.
        assertNotNull(confirm.findViewById(android.R.id.button1));
        confirm.findViewById(android.R.id.button1).performClick();
        assertFalse(older.exists());
        assertFalse(newer.exists());
        // Deleting removes only the two listed logs; the 62-day-old one remains.
        assertTrue(old.exists());
    }
}
