/*
 * Exercises the manual valve screen against a section controller and against the node link. Over
 * the ESP controller, pressing section and master buttons must change the controller's state, and
 * the buttons must show it back. Over the node link, the tests check that the screen removes its
 * listeners when destroyed, that master-on sends the same setpoint frame as the increase button,
 * and that a CAN pressure reading above seven bar turns the pressure text red. onTheNodeLink sets
 * the source and variant and returns the list of frames written to the link.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.compoundcontrols.sectioncontrol.AbstractSectionControlButton.ButtonViewState;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.mcu.PCANMessage;
import hu.ralnovik.pico.BSCMessage;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standins.EspSectionControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ManualValveControlActivityTest extends FreshAppTest {

    /**
     * Set by the first test only; tearDown stops it after every test.
     */
    EspSectionControllerStandIn controller;

    @After
    public void tearDown() {
        EspTestSupport.stop(controller);
        // Resets the shared links after each test so a source chosen in one test cannot reach the
        // next.
        GpsTestSupport.resetLinks();
    }

    @Test
    public void valvesSwitchedByHandFollowOnTheController() throws Exception {
        // A controller with four sections, so buttons 0 to 3 should be shown and button 4 hidden.
        controller = EspTestSupport.startController(4, 19.5f);
        EspTestSupport.joinedTo("BSC");
        BSCConfigurationSingleton.getInstance().setVariants(BSCVariants.BSC);
        ManualValveControlActivity activity = Robolectric.buildActivity(ManualValveControlActivity.class).setup().get();

        // connected: one button per controller section
        OptionsTestSupport.waitFor(() -> activity.sectionButtons[3].getVisibility() == View.VISIBLE
                && activity.sectionButtons[4].getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.connectionMessage).getVisibility());
        assertEquals(activity.getString(R.string.btreader_status_connected),
                ((TextView) activity.findViewById(R.id.connectionStatusTxtView)).getText().toString());

        // section 2 opens while the master is closed: the controller keeps it, the screen shows it held
        activity.sectionButtons[1].imageView.performClick();
        // With the master closed, the controller keeps the section's flag but the screen shows the
        // button as held (DISABLED), not as on.
        OptionsTestSupport.waitFor(() -> activity.sectionButtons[1].getViewState() == ButtonViewState.DISABLED);
        // One character per section: only the second of the four is set.
        assertEquals("0100", controller.getSections());

        activity.masterButton.imageView.performClick();
        // Opening the master turns the held section on, while section 1, never pressed, stays OFF.
        OptionsTestSupport.waitFor(() -> activity.sectionButtons[1].getViewState() == ButtonViewState.ON);
        assertTrue(controller.isMasterOn());
        assertEquals(1, activity.masterButton.getState());
        assertEquals(ButtonViewState.OFF, activity.sectionButtons[0].getViewState());

        activity.sectionButtons[1].imageView.performClick();
        OptionsTestSupport.waitFor(() -> activity.sectionButtons[1].getViewState() == ButtonViewState.OFF);
        assertEquals("0000", controller.getSections());
        // Checks that the three commands are among those received, without regard to their order.
        assertTrue(controller.getCommands().containsAll(java.util.Arrays.asList("RSS02,1", "RMS1", "RSS02,0")));
    }

    @Test
    public void closedScreenLeavesNoListenerOnTheNodeLink() {
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode());
        BSCConfigurationSingleton.getInstance().setVariants(BSCVariants.BSC);
        BluetoothConnectionSignleton link = BluetoothConnectionSignleton.getInstance(RuntimeEnvironment.getApplication());
        // The link is a shared singleton, so the counts before the screen is built are the
        // baseline, not zero.
        int listeners = link.listeners.size();
        int callbacks = link.callbacks.size();

        ActivityController<ManualValveControlActivity> screen = Robolectric.buildActivity(ManualValveControlActivity.class).setup();
        // Building the screen registers exactly one listener and one callback on the link.
        assertEquals(listeners + 1, link.listeners.size());
        assertEquals(callbacks + 1, link.callbacks.size());
        screen.pause().stop().destroy();
        // Lets any work posted during destroy run before the counts are read again.
        OptionsTestSupport.idle();

        assertEquals(listeners, link.listeners.size());
        assertEquals(callbacks, link.callbacks.size());
    }

    /** The node link (protocol 4 at threshold 20 and up) with the given variant, and its written frames. */
    private static List<String> onTheNodeLink(BSCVariants variant) {
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode());
        BSCConfigurationSingleton.getInstance().setVariants(variant);
        // Sets a threshold of 25, within the node-link range the helper is meant for.
        BSCConfigurationSingleton.getInstance().setThreshold(25f);
        return GpsTestSupport.recordLinkFrames();
    }

    @Test
    public void masterOnSendsTheFlowTargetScaledAsTheSetpointButtonsDo() {
        List<String> frames = onTheNodeLink(BSCVariants.BSC_FLOW);
        ManualValveControlActivity activity = Robolectric.buildActivity(ManualValveControlActivity.class).setup().get();

        activity.increaseButton.performClick();
        // The increase button's setpoint frame is the last frame written so far.
        String target = frames.get(frames.size() - 1);
        activity.masterButton.imageView.performClick();
        // Master-on must end with a frame equal to that setpoint frame, so both scale the flow
        // target the same way.
        assertEquals(target, frames.get(frames.size() - 1));
    }

    @Test
    public void canPressureAboveSevenBarTurnsTheReadingRed() {
        onTheNodeLink(BSCVariants.BSC_PRESS);
        ManualValveControlActivity activity = Robolectric.buildActivity(ManualValveControlActivity.class).setup().get();

        // The 8 bar reading, as a little-endian float, as it sits in the CAN payload.
        byte[] bar = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(8f).array();
        Intent status = IntentFilters.PCAN_MESSAGE.createIntent();
        // The CAN id is the base id plus twice the PSV message's ordinal plus one, wrapped by
        // PCANMessage.makePCAN into the payload the receiver reads.
        status.putExtra("PCANMSG", PCANMessage.makePCAN((int) BSCMessage.canBaseId + BSCMessage.CanMsgId.PSV.ordinal() * 2 + 1, bar).getPayload());
        // Calls the screen's receiver directly with the intent, without a broadcast; idle() then
        // runs the UI update it posts.
        activity.getMessageReceiver().onReceive(activity, status);
        OptionsTestSupport.idle();
        assertEquals(Color.RED, activity.pressureView.getCurrentTextColor());
    }
}
