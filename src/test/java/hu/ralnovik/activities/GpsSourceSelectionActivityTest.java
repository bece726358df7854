/*
 * Checks the GPS source screen in two setups. With useGyroscopeGps lifted, four sources are
 * listed, picking row 2 shows the NTRIP fields, and saving stores the source, server, port and
 * mountpoint, broadcasts the source code and finishes the screen. Left as reset, the screen lists
 * two sources and switches the stored source back to the gyroscope. Links are reset around every
 * test.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import hu.ralnovik.R;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Choosing the GPS source, with the NTRIP settings of the receivers that take corrections. */
@RunWith(RobolectricTestRunner.class)
public class GpsSourceSelectionActivityTest extends FreshAppTest {

    /**
     * Carrying both annotations, the method runs before each test, after FreshAppTest's reset, and
     * after each test, before it.
     */
    @Before
    @After
    public void resetLinks() {
        GpsTestSupport.resetLinks();
    }

    @Test
    public void choosingTheNodeReceiverSavesItWithItsNtripCaster() {
        // The settings force the gyroscope source unless useGyroscopeGps is lifted; then the
        // selectable sources are listed: gyroscope, archive, MG node and MG pico.
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        List<Intent> changed = OptionsTestSupport.listen(IntentFilters.GPS_SOURCE_CHANGED_INTENT);
        GpsSourceSelectionActivity screen = Robolectric.buildActivity(GpsSourceSelectionActivity.class).setup().get();
        ListView sources = screen.findViewById(R.id.list_view);
        // Four rows: gyroscope, archive, MG node and MG pico, in that order.
        assertEquals(4, sources.getAdapter().getCount());

        // Row 2 is the MG node receiver, as the stored code below confirms.
        GpsTestSupport.clickRow(sources, 2);
        OptionsTestSupport.idle();
        // The NTRIP settings appear once a receiver that takes corrections is chosen.
        assertEquals(View.VISIBLE, screen.ntripContainer.getVisibility());
        screen.ntripFragment.serverEdit.setText("127.0.0.1");
        screen.ntripFragment.portEdit.setText("2101");
        screen.ntripFragment.mountpointEdit.setText("NEAR");

        screen.findViewById(R.id.save_button).performClick();
        OptionsTestSupport.idle();
        assertEquals(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode(), UserSettingsSingleton.getInstance().getGpsSource());
        // The broadcast carries the new source's code in the GPS_SOURCE extra.
        assertEquals(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode(), changed.get(0).getIntExtra("GPS_SOURCE", -1));
        assertEquals("127.0.0.1", UserSettingsSingleton.getInstance().getNtripServerIp());
        // The port typed as text is stored as a number.
        assertEquals(2101, UserSettingsSingleton.getInstance().getNtripServerPort());
        assertEquals("NEAR", UserSettingsSingleton.getInstance().getNtripMountpoint());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTheGyroscopeForcedOnlyTheSimulatorsAreListed() {
        // The node source is stored while useGyroscopeGps stays as reset, so the screen must
        // override it.
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode());
        GpsSourceSelectionActivity screen = Robolectric.buildActivity(GpsSourceSelectionActivity.class).setup().get();
        // Only two rows are listed.
        assertEquals(2, ((ListView) screen.findViewById(R.id.list_view)).getAdapter().getCount());
        // Opening the screen alone rewrites the stored source to the gyroscope.
        assertEquals(GpsSources.LOCATION_GYROSCOPE_GPS_SOURCE.getCode(), UserSettingsSingleton.getInstance().getGpsSource());
    }
}
