package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.sectioncontrol.AbstractSectionControlButton.ButtonViewState;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.EspSectionControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ManualValveControlActivityTest extends FreshAppTest {

    EspSectionControllerStandIn controller;

    @After
    public void tearDown() {
        EspTestSupport.stop(controller);
    }

    @Test
    public void valvesSwitchedByHandFollowOnTheController() throws Exception {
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
        OptionsTestSupport.waitFor(() -> activity.sectionButtons[1].getViewState() == ButtonViewState.DISABLED);
        assertEquals("0100", controller.getSections());

        activity.masterButton.imageView.performClick();
        OptionsTestSupport.waitFor(() -> activity.sectionButtons[1].getViewState() == ButtonViewState.ON);
        assertTrue(controller.isMasterOn());
        assertEquals(1, activity.masterButton.getState());
        assertEquals(ButtonViewState.OFF, activity.sectionButtons[0].getViewState());

        activity.sectionButtons[1].imageView.performClick();
        OptionsTestSupport.waitFor(() -> activity.sectionButtons[1].getViewState() == ButtonViewState.OFF);
        assertEquals("0000", controller.getSections());
        assertTrue(controller.getCommands().containsAll(java.util.Arrays.asList("RSS02,1", "RMS1", "RSS02,0")));
    }
}
