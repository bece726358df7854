/*
 * Covers the classic Bluetooth receiver path. The main menu banner leads to the paired device
 * list, the chosen address is stored and returned, and the Job screen connects. A GGA sentence the
 * receiver writes then sets the location and moves the app state. A second test opens the pico
 * link without any screen and checks that a length-prefixed CAN frame and an NMEA sentence on the
 * same stream become separate broadcasts. A third checks that destroying the main menu removes its
 * banner's listener from the link. Links are reset before and after each test.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.widget.ListView;

import hu.ralnovik.R;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.bluetooth.BluetoothDeviceListActivity;
import hu.ralnovik.compoundcontrols.ExternalAntennaAlert;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.statemachine.AppStates;
import hu.ralnovik.statemachine.GlobalStateMachine;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AutosteeringSyncHelper;
import unnamed.IntentExtras;

/**
 * A paired receiver is chosen, the Job screen opens the Bluetooth link, and
 * the positions of its NMEA reach the job; the pico link also carries CAN frames. Robolectric's
 * Bluetooth shadows are the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiverTest extends FreshAppTest {

    @Before
    @After
    public void resetLinks() {
        GpsTestSupport.resetLinks();
    }

    @Test
    public void pairedReceiverIsChosenAndItsNmeaPositionStartsTheJob() throws Exception {
        BluetoothDevice receiver = GpsTestSupport.pairReceiver();
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        // The source is set before the main menu is built, so the menu opens the link for this
        // source.
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode());
        // The main menu opens the link to the receiver; with none stored, the link banner reports
        // the failure after its 20 s countdown and shows a button that lists the paired devices.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExternalAntennaAlert banner = host.findViewById(R.id.externalAntennaAlert);
        // Advancing the main looper 22 s passes the banner's 20 s countdown with 2 s to spare, so
        // the banner and its button are showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22));
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.actionButton.performClick();
        // startNext expects the banner button to have started BluetoothDeviceListActivity.
        BluetoothDeviceListActivity devices = GpsTestSupport.startNext(host, BluetoothDeviceListActivity.class);
        GpsTestSupport.clickRow((ListView) devices.findViewById(R.id.list_devices), 0);
        assertEquals(GpsTestSupport.RECEIVER_ADDRESS, UserSettingsSingleton.getInstance().getBluetoothDeviceAddress());
        // The list both stores the address and returns it in its result intent under
        // DEVICE_ADDRESS.
        assertEquals(GpsTestSupport.RECEIVER_ADDRESS, shadowOf(devices).getResultIntent().getStringExtra(IntentExtras.DEVICE_ADDRESS));

        // The Job screen starts the position pipeline and opens the link to the receiver.
        JobHandlerActivity job = GpsTestSupport.openJob();
        // Waits up to 30000 ms for the link state to become 3 before any bytes are written.
        GpsTestSupport.waitFor(30000, () -> BluetoothConnectionSignleton.instance.getBluetoothState() == 3);

        // Bytes written here are what the app reads from its socket to the receiver.
        OutputStream nmea = GpsTestSupport.receiverOutput(receiver);
        GpsTestSupport.send(nmea, GpsTestSupport.gga(47.25, 19.5, 4, 12, 0.7));
        GpsTestSupport.waitFor(30000, () -> NavigationVariablesSingleton.getInstance().getLocation() != null);
        assertEquals(47.25, NavigationVariablesSingleton.getInstance().getLocation().getLatitude(), 1e-6);
        assertEquals(19.5, NavigationVariablesSingleton.getInstance().getLocation().getLongitude(), 1e-6);
        // The first position moves the global state machine to APP_STATE_INIT_COORDINATE_RECEIVED
        // and leaves the job's progress dialog closed.
        assertEquals(AppStates.APP_STATE_INIT_COORDINATE_RECEIVED, GlobalStateMachine.getInstance().getState());
        assertFalse(job.progress.isShowing());
    }

    @Test
    public void picoLinkTellsItsCanFramesFromItsNmea() throws Exception {
        BluetoothDevice receiver = GpsTestSupport.pairReceiver();
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode());
        // The address is stored directly, skipping the device list, and AutosteeringSyncHelper
        // opens the link from the application context with no activity.
        UserSettingsSingleton.getInstance().setBluetoothDeviceAddress(GpsTestSupport.RECEIVER_ADDRESS);
        // Both listeners are registered before connecting, so no broadcast from the link is
        // missed.
        List<Intent> can = OptionsTestSupport.listen(IntentFilters.PICO_CAN_MSG);
        List<Intent> nmea = OptionsTestSupport.listen(IntentFilters.NMEA_MESSAGE);
        new AutosteeringSyncHelper().connect(RuntimeEnvironment.getApplication());
        GpsTestSupport.waitFor(30000, () -> BluetoothConnectionSignleton.instance.getBluetoothState() == 3);

        // "$CAN<length>," and that many raw bytes, which may hold '\n' and '$'; then a sentence.
        OutputStream link = GpsTestSupport.receiverOutput(receiver);
        // Exactly seven bytes follow "$CAN7,", and the last two are '\n' and '$'. The assertion
        // below shows they stay inside the CAN data instead of ending it or starting a sentence.
        link.write(new byte[] {'$', 'C', 'A', 'N', '7', ',', 0, 0, 0, 0x10, 2, '\n', '$'});
        GpsTestSupport.send(link, GpsTestSupport.gga(47.25, 19.5, 4, 12, 0.7));
        // Waits until one broadcast of each kind has arrived, so both lists can be indexed.
        GpsTestSupport.waitFor(30000, () -> !can.isEmpty() && !nmea.isEmpty());
        // The data extra holds just the seven payload bytes, and the sentence after them still
        // parses into a POSITION extra.
        assertArrayEquals(new byte[] {0, 0, 0, 0x10, 2, '\n', '$'}, can.get(0).getByteArrayExtra("data"));
        assertEquals(47.25, ((Location) nmea.get(0).getParcelableExtra("POSITION")).getLatitude(), 1e-6);
    }

    @Test
    public void closedMainMenuLeavesNoLinkBannerListening() {
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_BLUETOOTH_GPS_SOURCE.getCode());
        // The controller is kept so the same activity can later be paused, stopped and destroyed.
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        ExternalAntennaAlert banner = host.get().findViewById(R.id.externalAntennaAlert);
        BluetoothConnectionSignleton link = BluetoothConnectionSignleton.getInstance(RuntimeEnvironment.getApplication());
        // While the menu is alive, its banner's listener is in the link singleton's listener list.
        assertTrue(link.listeners.contains(banner.connectionListener));

        host.pause().stop().destroy();
        OptionsTestSupport.idle();
        // After destroy and idling the listener is gone, so a closed menu's banner gets no further
        // link events.
        assertFalse(link.listeners.contains(banner.connectionListener));
    }
}
