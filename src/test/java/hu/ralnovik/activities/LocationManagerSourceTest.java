/*
 * Checks that fixes from the platform's LocationManager reach the app, using Robolectric's
 * location shadow as the receiver. The source is stored in the user settings, the Job screen is
 * opened, and a simulated fix must appear in the navigation singleton. The satellite details
 * screen must then show a later fix's accuracy and position. Stopping the location service must
 * remove every update listener from the shadow.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import hu.ralnovik.coordinategenerator.LocationProviderService;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AutosteeringSyncHelper;

/**
 * The fixes of the tablet's own receiver start the job, and the fix
 * details show their accuracy. Robolectric's location shadow is the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerSourceTest extends FreshAppTest {

    /**
     * Runs both before and after each test, so links left by one test cannot reach the next.
     */
    @Before
    @After
    public void resetLinks() {
        GpsTestSupport.resetLinks();
    }

    private static Location fix(double latitude, double longitude, float accuracy) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        // Android treats a Location without a time and an elapsed-realtime stamp as incomplete, so
        // both are set.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void tabletFixesStartTheJobAndShowTheirAccuracy() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The LocationManager source is not in the source list (GpsSources marks it not
        // selectable); it is stored as a loaded configuration stores it.
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MANAGER_GPS_SOURCE.getCode());
        JobHandlerActivity job = GpsTestSupport.openJob();

        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).simulateLocation(fix(47.125, 18.5, 2.5f));
        // The fix reaches the shared navigation variables asynchronously, so the test polls for
        // it.
        GpsTestSupport.waitFor(30000, () -> NavigationVariablesSingleton.getInstance().getLocation() != null);
        assertEquals(47.125, NavigationVariablesSingleton.getInstance().getLocation().getLatitude(), 1e-6);
        assertEquals(18.5, NavigationVariablesSingleton.getInstance().getLocation().getLongitude(), 1e-6);

        new AutosteeringSyncHelper().openSatelliteInfo(job);
        SatelliteInfoActivity details = GpsTestSupport.startNext(job, SatelliteInfoActivity.class);
        // A second fix, with a different accuracy, shows that the details screen follows new fixes
        // and does not keep the first.
        shadowOf(locations).simulateLocation(fix(47.126, 18.5, 1.25f));
        OptionsTestSupport.idle();
        // The accuracy appears as text, 1.25 here; the position text starts with the latitude
        // written to twelve decimals.
        assertEquals("1.25", details.validityView.getText().toString());
        assertTrue(details.positionView.getText().toString().startsWith("47.126000000000"));

        // Stopping the pipeline stops the updates.
        LocationProviderService.getInstance(job).stop();
        // Zero listeners means stopping the service removed every LocationManager registration it
        // made.
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
    }
}
