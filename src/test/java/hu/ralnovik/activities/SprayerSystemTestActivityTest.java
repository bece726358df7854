/*
 * Drives the sprayer test screen against the controller started through EspTestSupport. The
 * configuration singleton is filled with four 3 m sections and a rate, and the screen is built
 * once the link counts as confirmed. A first press of the start button must open the first section
 * with the computed target flow while the liquid counter and elapsed time advance. A second press
 * must close every section, turn the master off and return the button to its start state.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.unithandler.UnitHandlerSingleton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.EspSectionControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SprayerSystemTestActivityTest extends FreshAppTest {

    EspSectionControllerStandIn controller;

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the controller started in the test does not
        // outlive it.
        EspTestSupport.stop(controller);
    }

    @Test
    public void firstSectionSpraysTheComputedFlowUntilStopped() throws Exception {
        controller = EspTestSupport.startController(4, 19.5f);
        EspTestSupport.joinedTo("BSC_Flow");
        BSCConfigurationSingleton config = BSCConfigurationSingleton.getInstance();
        config.setVariants(BSCVariants.BSC_FLOW);
        config.setSectionCount(4);
        config.setSectionString("3000_3000_3000_3000");
        config.setRateFactor(0.5);
        config.setScaleA(200f);
        // the link was confirmed before (an SVS seen on the manual valve screen), so master
        // commands go out
        ProtocolHandler.sending = true;
        SprayerSystemTestActivity activity = Robolectric.buildActivity(SprayerSystemTestActivity.class).setup().get();
        // Waits for the screen's status line to show the OK text before anything is pressed.
        OptionsTestSupport.waitFor(() -> activity.getString(R.string.proto_status_ok).equals(activity.statusText.getText().toString()));
        // six nozzles of 0.5 m on the 3 m first section
        assertEquals("6", ((android.widget.TextView) activity.findViewById(R.id.section)).getText().toString());

        Button start = activity.findViewById(R.id.calibration_start_btn);
        start.performClick();
        // 200 per hectare at 10 km/h over the first section's 300 cm: 10 per minute
        String flowUnit = UnitHandlerSingleton.getInstance(activity).getFlowUnit();
        // The figure follows from the comment's numbers: 3 m at 10,000 m/h covers 30,000 m² an
        // hour, which is 3 ha an hour or 0.05 ha a minute, and 0.05 × 200 = 10.
        assertEquals("10.00 " + flowUnit, activity.flowText.getText().toString());
        // The section string "1000" means only the first of the four sections is open, with the
        // master switch on.
        OptionsTestSupport.waitFor(() -> "1000".equals(controller.getSections()) && controller.isMasterOn());
        // The controller receives the same 10 that the screen shows.
        assertEquals(10.0, controller.getTargetFlow(), 1e-9);
        // the controller's flow readings add up to the liquid used
        OptionsTestSupport.waitFor(() -> activity.accumulatedValue > 0.05f);
        OptionsTestSupport.waitFor(() -> !"0:00:00".equals(activity.elapsedText.getText().toString()));

        start.performClick();
        // The second click is the stop: all four sections close and the master goes off, and the
        // tag and the enabled rate field show that the screen is idle again.
        OptionsTestSupport.waitFor(() -> "0000".equals(controller.getSections()) && !controller.isMasterOn());
        assertEquals("Start", start.getTag());
        assertTrue(activity.rateEdit.isEnabled());
    }
}
