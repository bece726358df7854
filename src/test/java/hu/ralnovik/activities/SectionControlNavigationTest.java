package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.R;
import hu.ralnovik.compoundcontrols.Gauge;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.EspSectionControllerStandIn;
import unnamed.SectionRateHandler;

/** A job driven with BSC section control; sections switch off on the controller over covered ground. */
@RunWith(RobolectricTestRunner.class)
public class SectionControlNavigationTest extends FreshAppTest {

    private final TabletDrive tablet = new TabletDrive();
    private EspSectionControllerStandIn controller;

    @After
    public void tearDown() {
        tablet.close();
        EspTestSupport.stop(controller);
        OptionsTestSupport.idle();
    }

    @Test
    public void sectionsOverCoveredGroundSwitchOffOnTheController() throws Exception {
        // A 12 m boom in four BSC sections, its controller joined on the setup screen.
        UserSettingsSingleton.getInstance().setVehicleWidth(12.0);
        BSCConfigurationSingleton.getInstance().setActive(true);
        BSCConfigurationSingleton.getInstance().setSectionCount(4);
        BSCConfigurationSingleton.getInstance().setSectionString("3000_3000_3000_3000");
        BSCConfigurationSingleton.getInstance().setVariants(BSCVariants.BSC);
        UserSettingsSingleton.getInstance().saveSectionControlConfig(BSCConfigurationSingleton.getInstance());
        controller = EspTestSupport.connectController(4);

        NavigationActivity activity = tablet.openNewJob("Field 8");

        // The block shows the four section buttons.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sectionButton4).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sectionButton5).getVisibility());

        // Out on fresh ground every section sprays; then a tight left turn and back alongside.
        tablet.driveUntil(0f, 9.8f, () -> controller.getSections().equals("1111"));
        tablet.drive(0f, 9.8f, 40);
        assertEquals("1111", controller.getSections());
        tablet.drive(9.8f, 2f, 60);
        tablet.driveUntil(0f, 2f, () -> controller.getSections().equals("0001"));
        assertEquals("0001", controller.getSections());
    }

    /** With gal/min and psi chosen, the controller's measured flow reaches the flow gauge in gal/min. */
    @Test
    public void controllerFlowIsShownInGallonsPerMinute() throws Exception {
        UserSettingsSingleton.getInstance().setLiquidCapacityUnit(1);
        UserSettingsSingleton.getInstance().setPressureUnit(1);
        UserSettingsSingleton.getInstance().setVehicleWidth(12.0);
        BSCConfigurationSingleton.getInstance().setActive(true);
        BSCConfigurationSingleton.getInstance().setSectionCount(4);
        BSCConfigurationSingleton.getInstance().setSectionString("3000_3000_3000_3000");
        BSCConfigurationSingleton.getInstance().setVariants(BSCVariants.BSC_FLOW);
        BSCConfigurationSingleton.getInstance().setRateFactor(0.5);
        BSCConfigurationSingleton.getInstance().setScaleA(200f);
        UserSettingsSingleton.getInstance().saveSectionControlConfig(BSCConfigurationSingleton.getInstance());
        controller = EspTestSupport.connectController(4);

        NavigationActivity activity = tablet.openNewJob("Field 9");
        OptionsTestSupport.waitFor(() -> ProtocolHandler.sending);
        activity.findViewById(R.id.round_master_off_button).performClick();
        OptionsTestSupport.idle();
        tablet.driveUntil(0f, 9.8f, () -> controller.getTargetFlow() > 1);
        tablet.drive(0f, 9.8f, 20);

        // the controller measures about 130 l/min: about 34 gal/min on the gauge, once its next status is shown
        Gauge flow = activity.sprayOutputView.gauge;
        OptionsTestSupport.waitFor(() -> controller.getTargetFlow() > 1 && Math.abs(controller.getTargetFlow() * 0.26417
                - Double.parseDouble(flow.getValueText().getText().toString().replace(',', '.'))) <= controller.getTargetFlow() * 0.026417);
    }

    /** A measured pressure right on a row of the nozzle table, here its first (1 bar, 0.23 l/min), gives that row's rate. */
    @Test
    public void pressureOnANozzleTableRowGivesThatRowsRate() {
        BSCConfigurationSingleton.getInstance().setVariants(BSCVariants.BSC_PRESS);
        BSCConfigurationSingleton.getInstance().setRateFactor(0.5);
        SectionRateHandler rates = new SectionRateHandler();
        rates.setNozzleCount(4);
        rates.setEnabled(true);
        // nozzles 50 cm apart at 10 km/h
        assertEquals(0.23 * 60000 / (10 * 50) / rates.rateCorrection, rates.computeTimeForFlow(1.0f, 10), 1e-3);
    }
}
