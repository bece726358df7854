package hu.ralnovik.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import hu.ralnovik.R;
import hu.ralnovik.calc.CalculatorChain;
import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.navigation.NavigationService;
import hu.ralnovik.singletons.NavigationVariablesSingleton;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** A new job on the navigation screen, driven by tilting the tablet (the default sensor source). */
final class TabletDrive {

    final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private CalculatorChain calculators;
    LocationProviderService positions;
    private ActivityController<NavigationActivity> screen;
    private ServiceController<NavigationService> navigation;
    /** The start of the navigation service that the screen asked for. */
    Intent serviceStart;

    /**
     * The main screen registers the calculators; the job screen starts the position source and
     * waits for its first fix; OK on the new job form opens the navigation screen, whose renderer
     * asks for the navigation service.
     */
    NavigationActivity openNewJob(String name) throws InterruptedException {
        shadowOf(sensors).addSensor(accelerometer);
        calculators = CalculatorChain.getInstance();
        calculators.register(app);
        Robolectric.buildActivity(JobHandlerActivity.class).setup();
        positions = LocationProviderService.getInstance(app);
        OptionsTestSupport.waitFor(() -> NavigationVariablesSingleton.getInstance().getLocation() != null);
        NewJobActivity newJob = Robolectric.buildActivity(NewJobActivity.class).setup().get();
        newJob.jobNameInput.setText(name);
        newJob.findViewById(R.id.newJobOkButton).performClick();
        screen = Robolectric.buildActivity(NavigationActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        OptionsTestSupport.idle();
        serviceStart = shadowOf(app).getNextStartedService();
        navigation = Robolectric.buildService(NavigationService.class, serviceStart).create().startCommand(0, 1);
        OptionsTestSupport.idle();
        return screen.get();
    }

    /**
     * Tilts the tablet: z drives forward, x steers. The source reads the accelerometer at the UI
     * rate (one sample per 50 ms here) and moves once per 100 ms tick.
     */
    void drive(float x, float z, int samples) throws InterruptedException {
        for (int i = 0; i < samples; i++) {
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, 0f, z}).build());
            Thread.sleep(50);
            OptionsTestSupport.idle();
        }
    }

    /** Drives until done, at most about thirty seconds. */
    void driveUntil(float x, float z, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            drive(x, z, 1);
        }
    }

    void close() {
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
        OptionsTestSupport.idle();
    }
}
