package hu.ralnovik.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hu.ralnovik.coordinategenerator.MeterCoordinateSystemCalculator;
import hu.ralnovik.database.DatabaseHandler;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.navigationmode.NavigationMode;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import math.geom2d.Point2D;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.JobItem;
import unnamed.ParcelablePoint;

/** U05/B02: a job driven in each guidance mode through NavigationService's own broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class NavigationServiceTest {

    private final List<Intent> info = new ArrayList<>();
    private ServiceController<NavigationService> controller;

    @Before
    public void setUp() {
        UserSettingsSingleton.instance = null;
        DatabaseHandler.instance = null;
        NavigationVariablesSingleton.instance = null;
        MeterCoordinateSystemCalculator.instance = null;
        NavigationService.serviceRunning = false;
        Location origin = new Location("test");
        origin.setLatitude(47.0753);
        origin.setLongitude(20.0202);
        MeterCoordinateSystemCalculator.getInstance().updateFromLocation(origin);
        JobItem job = new JobItem();
        job.setId(7);
        job.setName("Field 7");
        NavigationVariablesSingleton.getInstance().setCurrentLine(job);
        UserSettingsSingleton.getInstance().setVehicleWidth(6);
        UserSettingsSingleton.getInstance().setAllowedOverlap(0);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                info.add(intent);
            }
        }, IntentFilters.NAVIGATION_INFO_INTENT.getFilter());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        NavigationService.serviceRunning = false;
    }

    private NavigationService start(NavigationMode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NavigationService.class);
        intent.putExtra("NAVIGATION_MODE", mode.ordinal());
        intent.putExtra("JOB_ID", 7L);
        controller = Robolectric.buildService(NavigationService.class, intent).create().startCommand(0, 1);
        return controller.get();
    }

    private void fix(double x, double y) {
        Location location = MeterCoordinateSystemCalculator.getInstance().pointToLocation(new Point2D(x, y));
        location.setSpeed(2f);
        Intent intent = IntentFilters.NEW_FILTERED_LOCATION_EVENT_INTENT.createIntent();
        intent.putExtra("COORDINATE", location);
        intent.putExtra("COORDINATE_IN_METER", new ParcelablePoint(x, y));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    private void mark(NavigationPointType type) {
        Intent intent = IntentFilters.NAVIGATION_POINT_INTENT.createIntent();
        intent.putExtra("NAVIGATION_POINT_TYPE", type.ordinal());
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last distance broadcast after driving on until one comes. */
    private double distanceAt(double x, double y) throws InterruptedException {
        info.clear();
        for (int i = 0; i < 40; i++) {
            fix(x, y + i * 0.0001);
            Thread.sleep(20);
            for (int j = info.size() - 1; j >= 0; j--) {
                if (info.get(j).hasExtra("NAVIGATION_DISTANCE") && i > 3) {
                    return info.get(j).getDoubleExtra("NAVIGATION_DISTANCE", Double.NaN);
                }
            }
        }
        throw new AssertionError("no distance");
    }

    @Test
    public void abStraight() throws Exception {
        NavigationService service = start(NavigationMode.NAVIGATION_MODE_AB_STRAIGHT);
        mark(NavigationPointType.NAVIGATION_START_POINT);
        for (int x = 0; x <= 5; x++) fix(x, 0);
        mark(NavigationPointType.NAVIGATION_REF_A_POINT);
        for (int x = 6; x <= 30; x++) fix(x, 0);
        mark(NavigationPointType.NAVIGATION_REF_B_POINT);
        System.out.println("state " + service.navigationState + " refA " + service.refA + " refB " + service.refB);
        double d = distanceAt(35, 1.0);
        System.out.println("distance " + d);
        double d2 = distanceAt(45, 7.5);
        System.out.println("distance2 " + d2);
    }
}
