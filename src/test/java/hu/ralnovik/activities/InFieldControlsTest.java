package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.EspSectionControllerStandIn;

/** The in-field controls of a new job's navigation screen. */
@RunWith(RobolectricTestRunner.class)
public class InFieldControlsTest extends FreshAppTest {

    /**
     * Each test opens its job through this instance, and `tearDown` closes it after every test.
     */
    private final TabletDrive tablet = new TabletDrive();
    /**
     * This stays null in tests that connect no controller; `tearDown` passes whatever value it
     * holds.
     */
    private EspSectionControllerStandIn controller;

    /**
     * `resetLinks` disconnects the Bluetooth and BLE singletons, shuts the serial executor and
     * resets the NMEA parser's static fix counters. These outlive one test's application.
     */
    @After
    public void tearDown() {
        tablet.close();
        EspTestSupport.stop(controller);
        GpsTestSupport.resetLinks();
        OptionsTestSupport.idle();
    }

    /**
     * Each click is followed by `idle`, so the screen's reaction has been processed before the
     * caller asserts.
     */
    private static void click(NavigationActivity activity, int id) {
        activity.findViewById(id).performClick();
        OptionsTestSupport.idle();
    }

    @Test
    public void autosteeringStartsStopsStepsAndOpensHelp() throws Exception {
        // The serial link is replaced before the job opens, so every autosteering frame the screen
        // writes lands in this list as text.
        List<String> frames = GpsTestSupport.recordLinkFrames();
        UserSettingsSingleton.getInstance().setAutosteeringControlState(true);
        // Step broadcasts are collected from the start, so the single step-right click below must
        // produce exactly one.
        List<Intent> steps = OptionsTestSupport.listen(IntentFilters.NAVIGATION_AS_STEP_LINE_RIGHT);
        NavigationActivity activity = tablet.openNewJob("Field 3");
        assertEquals(View.VISIBLE, activity.autosteeringButtons.getVisibility());
        // Start is offered only once an RTK fixed position is reported.
        assertFalse(activity.findViewById(R.id.astSettingsButton).isEnabled());
        // A rare-message broadcast carrying `FIX_QUALITY` 4 is what enables the start button.
        Intent rare = IntentFilters.NMEA_MESSAGE_RARE.createIntent();
        rare.putExtra("FIX_QUALITY", 4);
        LocalBroadcastManager.getInstance(tablet.app).sendBroadcast(rare);
        OptionsTestSupport.idle();

        // Clicking `astSettingsButton` writes the START frame and sets the navigation flag;
        // `astStartButton` then shows, and clicking it writes STOP and clears the flag.
        click(activity, R.id.astSettingsButton);
        assertTrue(frames.contains("$AST,5,START\r\n"));
        assertTrue(NavigationVariablesSingleton.getInstance().isFlag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.astStartButton).getVisibility());
        click(activity, R.id.astStartButton);
        assertTrue(frames.contains("$AST,4,STOP\r\n"));
        assertFalse(NavigationVariablesSingleton.getInstance().isFlag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.astSettingsButton).getVisibility());

        click(activity, R.id.astStepButton);
        click(activity, R.id.astStepLineRightButton);
        assertEquals(1, steps.size());

        click(activity, R.id.autoSteeringHelpButton);
        assertEquals(AutoSteeringHelpActivity.class.getName(),
                shadowOf(tablet.app).getNextStartedActivity().getComponent().getClassName());

        // Without an RTK fixed position start is not offered; a stalled motor ends the steering.
        rare.putExtra("FIX_QUALITY", 5);
        LocalBroadcastManager.getInstance(tablet.app).sendBroadcast(rare);
        OptionsTestSupport.idle();
        assertFalse(activity.findViewById(R.id.astSettingsButton).isEnabled());
        rare.putExtra("FIX_QUALITY", 4);
        LocalBroadcastManager.getInstance(tablet.app).sendBroadcast(rare);
        OptionsTestSupport.idle();
        click(activity, R.id.astSettingsButton);
        // An `AST_MESSAGE` carrying the bytes `STALL` must clear the flag and bring up
        // `astStopButton`.
        Intent stall = IntentFilters.AST_MESSAGE.createIntent();
        stall.putExtra("ASTMSG", "STALL".getBytes());
        LocalBroadcastManager.getInstance(tablet.app).sendBroadcast(stall);
        OptionsTestSupport.idle();
        assertFalse(NavigationVariablesSingleton.getInstance().isFlag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.astStopButton).getVisibility());
    }

    /**
     * The hydraulic config is saved first, so the navigation screen builds its block from it. Coil
     * 0 maps to valve 7 and coil 1 to valve 8.
     */
    @Test
    public void hydraulicBlockRaisesAndLowersOnTheController() throws Exception {
        // Boom down on valve 7 and up on valve 8, set up on the hydraulic settings screen.
        HydraulicConfigActivity config = Robolectric.buildActivity(HydraulicConfigActivity.class).setup().get();
        config.enableCheckBox.setChecked(true);
        config.rowItems.get(0).setChecked(true);
        config.rowItems.get(0).spinner.setSelection(7);
        config.rowItems.get(1).setChecked(true);
        config.rowItems.get(1).spinner.setSelection(8);
        OptionsTestSupport.idle();
        config.saveButton.performClick();
        // The controller is connected before the job opens, so the block finds it when the screen
        // starts.
        controller = EspTestSupport.connectController(1);

        NavigationActivity activity = tablet.openNewJob("Field 4");
        assertEquals(View.VISIBLE, activity.hydraulicControlBlock.getVisibility());
        // Each of the first two coil buttons is pressed and released. Every press should produce
        // an "RS2HC<valve>,1" command on down and a ",0" command on up.
        for (View coil : activity.hydraulicControlBlock.coilButtons.subList(0, 2)) {
            long now = SystemClock.uptimeMillis();
            coil.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            // A real pause keeps each press held for a while before it is released.
            Thread.sleep(100);
            coil.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        OptionsTestSupport.waitFor(() -> controller.getCommands().contains("RS2HC8,0"));
        List<String> commands = controller.getCommands();
        assertTrue(commands.toString(), commands.containsAll(java.util.Arrays.asList("RS2HC7,1", "RS2HC7,0", "RS2HC8,1")));
    }

    /**
     * A new job with a two-section pressure-controlled boom, once the section block has read its
     * controller's first status and so takes commands.
     */
    private NavigationActivity openWithPressureBoom(String name) throws Exception {
        BSCConfigurationSingleton.getInstance().setActive(true);
        BSCConfigurationSingleton.getInstance().setSectionCount(2);
        BSCConfigurationSingleton.getInstance().setSectionString("3000_3000");
        BSCConfigurationSingleton.getInstance().setVariants(BSCVariants.BSC_PRESS);
        BSCConfigurationSingleton.getInstance().setRangeB(2.5);
        UserSettingsSingleton.getInstance().saveSectionControlConfig(BSCConfigurationSingleton.getInstance());
        controller = EspTestSupport.connectController(2);
        NavigationActivity activity = tablet.openNewJob(name);
        // Returning before `ProtocolHandler.sending` is true would let a test's first command
        // arrive before the block accepts commands.
        OptionsTestSupport.waitFor(() -> ProtocolHandler.sending);
        return activity;
    }

    /** With a pressure-controlled boom the hold button shows, and holding it forces both sections on. */
    @Test
    public void holdForcesEverySectionOnTheController() throws Exception {
        NavigationActivity activity = openWithPressureBoom("Field 9");
        View hold = activity.findViewById(R.id.round_hold_button);
        assertEquals(View.VISIBLE, hold.getVisibility());

        long now = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Both sections as "11" together with the master switch on must be reached while the
        // button is held; releasing it must turn the master off again.
        OptionsTestSupport.waitFor(() -> controller.getSections().equals("11") && controller.isMasterOn());
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        OptionsTestSupport.waitFor(() -> !controller.isMasterOn());
    }

    /** The tractor stops while the hold button is down: the hold ends, and the main switch acts again. */
    @Test
    public void stoppingWhileHoldingEndsTheHold() throws Exception {
        NavigationActivity activity = openWithPressureBoom("Field 10");
        // The master is switched off first. Driving then continues until the menu reports master
        // state 1, the state in which the hold is pressed.
        click(activity, R.id.round_master_off_button);
        tablet.driveUntil(0f, 9.8f, () -> activity.menuView.getMasterState() == 1);
        View hold = activity.findViewById(R.id.round_hold_button);
        long now = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        OptionsTestSupport.waitFor(() -> controller.getSections().equals("11"));

        // The second drive stops the tractor and runs until the menu leaves state 1. Only then is
        // the hold released.
        tablet.driveUntil(0f, 0f, () -> activity.menuView.getMasterState() != 1);
        hold.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 1, 1, 0));
        // Recording the count lets the final wait search only the commands sent after this point,
        // so an older "RMS0" cannot satisfy it.
        int sent = controller.getCommands().size();
        click(activity, R.id.round_master_off_button);
        // State 0 right after the click shows the main switch responds again once the hold has
        // ended.
        assertEquals(0, activity.menuView.getMasterState());
        OptionsTestSupport.waitFor(() -> controller.getCommands().subList(sent, controller.getCommands().size()).contains("RMS0"));
    }

    /** The line-correction panel takes the place of the function buttons, and the back button returns them. */
    @Test
    public void lineCorrectionPanelSwapsWithTheFunctionButtons() throws Exception {
        List<Intent> corrections = OptionsTestSupport.listen(IntentFilters.NAVIGATION_LINE_CORRECTION);
        NavigationActivity activity = tablet.openNewJob("Field 11");
        View correctionOne = activity.findViewById(R.id.round_line_correction_one_button);
        View options = activity.findViewById(R.id.round_options_button);
        assertFalse(correctionOne.isShown());
        click(activity, R.id.round_line_correction_panel_button);
        assertTrue(correctionOne.isShown());
        assertFalse(options.isShown());
        click(activity, R.id.round_line_correction_one_button);
        // The default of -1 makes a missing extra fail instead of passing as 0.
        assertEquals(1, corrections.get(0).getIntExtra("NAVIGATION_LINE_CORRECTION_TYPE", -1));
        // `round_position_correction_to_ab_button` acts as the panel's back button: the function
        // buttons return and the correction buttons hide.
        click(activity, R.id.round_position_correction_to_ab_button);
        assertTrue(options.isShown());
        assertFalse(correctionOne.isShown());
    }

    /** With section control off, the menu shows no button that has nothing to do. */
    @Test
    public void menuShowsOnlyButtonsThatAct() throws Exception {
        NavigationActivity activity = tablet.openNewJob("Field 5");
        for (int id : new int[]{R.id.round_hold_button, R.id.round_flow_button, R.id.round_special_menu_button,
                R.id.round_alt_toggle_button, R.id.round_master_off_button, R.id.round_finish_perimeter_button,
                R.id.round_clean_ground_button, R.id.round_move_position_button, R.id.round_location_button}) {
            // The resource entry name is the assertion message, so a failure names the button that
            // was visible. All nine buttons must be `GONE`, not merely invisible.
            assertEquals(activity.getResources().getResourceEntryName(id), View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    /** During a new job the settings locked while navigating refuse, and the main menu returns to navigation. */
    @Test
    public void newJobCountsAsNavigating() throws Exception {
        tablet.openNewJob("Field 6");
        OverlayActivity overlay = Robolectric.buildActivity(OverlayActivity.class).setup().get();
        // An invisible exit button on the overlay is how the locked settings show they refuse
        // during a job.
        assertEquals(View.INVISIBLE, overlay.findViewById(R.id.overlay_exit_button).getVisibility());
        // Clearing first ensures that the only started activity read below is the one
        // `MainActivity` launches as it sets up.
        shadowOf(tablet.app).clearNextStartedActivities();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(NavigationActivity.class.getName(), shadowOf(tablet.app).getNextStartedActivity().getComponent().getClassName());
    }
}
