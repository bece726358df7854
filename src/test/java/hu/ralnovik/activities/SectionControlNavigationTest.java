package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import hu.ralnovik.R;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.navigation.NavigationService;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.wireless.WirelessInterface;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import standins.EspSectionControllerStandIn;

/** U06: a job driven with BSC section control; sections switch off on the controller over covered ground. */
@RunWith(RobolectricTestRunner.class)
public class SectionControlNavigationTest extends FreshAppTest {

    private Application app;
    private SensorManager sensors;
    private Sensor accelerometer;
    private CalculatorChain calculators;
    private LocationProviderService positions;
    private EspSectionControllerStandIn controller;
    private ActivityController<NavigationActivity> screen;
    private ServiceController<NavigationService> navigation;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (navigation != null) {
            navigation.destroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        if (positions != null) {
            positions.stop();
        }
        if (calculators != null) {
            calculators.unregister();
        }
        EspTestSupport.stop(controller);
        OptionsTestSupport.idle();
    }

    /** Tilts the tablet: z drives forward, x steers. One sample per 50 ms. */
    private void drive(float x, float z, int samples) throws InterruptedException {
        for (int i = 0; i < samples; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0f, z}).build());
            Thread.sleep(50);
            OptionsTestSupport.idle();
        }
    }

    private void driveUntil(float x, float z, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            drive(x, z, 1);
        }
    }

    @Test
    public void sectionsOverCoveredGroundSwitchOffOnTheController() throws Exception {
        // A 12 m boom in four BSC sections, its controller joined on the setup screen.
        controller = EspTestSupport.startController(4, 19.5f);
        EspTestSupport.joinedTo("BSC");
        UserSettingsSingleton.getInstance().setVehicleWidth(12.0);
        BSCConfigurationSingleton.getInstance().setActive(true);
        BSCConfigurationSingleton.getInstance().setSectionCount(4);
        BSCConfigurationSingleton.getInstance().setSectionString("3000_3000_3000_3000");
        BSCConfigurationSingleton.getInstance().setVariants(BSCVariants.BSC);
        UserSettingsSingleton.getInstance().saveSectionControlConfig(BSCConfigurationSingleton.getInstance());
        Bundle wifi = new Bundle();
        wifi.putString("SSID", "BSC");
        wifi.putString("PASSWD", "12345678");
        BaseApplication.getBetterWifiInstance().connect(wifi);
        OptionsTestSupport.waitFor(() -> BaseApplication.getBetterWifiInstance().getStatus() == WirelessInterface.WirelessStatus.Connected);

        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        calculators = CalculatorChain.getInstance();
        calculators.register(app);
        Robolectric.buildActivity(JobHandlerActivity.class).setup();
        positions = LocationProviderService.getInstance(app);
        OptionsTestSupport.waitFor(() -> NavigationVariablesSingleton.getInstance().getLocation() != null);
        NewJobActivity newJob = Robolectric.buildActivity(NewJobActivity.class).setup().get();
        newJob.jobNameInput.setText("Field 8");
        newJob.findViewById(R.id.newJobOkButton).performClick();
        screen = Robolectric.buildActivity(NavigationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        NavigationActivity activity = screen.get();
        OptionsTestSupport.idle();
        navigation = Robolectric.buildService(NavigationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        OptionsTestSupport.idle();

        // The block shows the four section buttons.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sectionButton4).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sectionButton5).getVisibility());

        // Out on fresh ground every section sprays; then a tight left turn and back alongside.
        driveUntil(0f, 9.8f, () -> controller.getSections().equals("1111"));
        drive(0f, 9.8f, 40);
        assertEquals("1111", controller.getSections());
        drive(9.8f, 2f, 60);
        driveUntil(0f, 2f, () -> controller.getSections().equals("0001"));
        assertEquals("0001", controller.getSections());
    }
}
