/*
 * Links each step of the BLE path: the receiver banner, the BLE device list, the stored device
 * address, the Job screen's GATT connection and the navigation singleton. Each step's output is
 * the next one's input. The receiver is a paired device from GpsTestSupport, reported to the app
 * by calling every registered LE scan callback. After the GATT client appears, the test builds the
 * service, characteristic and descriptor the app looks for, then pushes NMEA through the app's own
 * GATT callback. Links are reset before and after the test so no connection from another test
 * carries over.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.widget.ListView;

import hu.ralnovik.R;
import hu.ralnovik.bluetooth.BLEConnectionSingleton;
import hu.ralnovik.bluetooth.BLEDeviceListActivity;
import hu.ralnovik.compoundcontrols.ExternalAntennaAlert;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.singletons.NavigationVariablesSingleton;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A BLE receiver found by the scan is chosen, the Job screen connects
 * to it over GATT, and the NMEA it notifies in pieces reaches the job. Robolectric's BLE shadows are
 * the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class BleReceiverTest extends FreshAppTest {

    /**
     * With both annotations the same reset runs before and after each test.
     */
    @Before
    @After
    public void resetLinks() {
        GpsTestSupport.resetLinks();
    }

    @Test
    public void scannedReceiverIsChosenAndItsNotifiedNmeaStartsTheJob() throws Exception {
        // The device paired here is the one the scan reports below, so its address is what the
        // list stores.
        BluetoothDevice receiver = GpsTestSupport.pairReceiver();
        // The BLE source is not in the source list (GpsSources marks it not selectable); it is
        // stored as a loaded configuration stores it.
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_BLE_GPS_SOURCE.getCode());
        Activity host = GpsTestSupport.bannerHost();

        new ExternalAntennaAlert(host, null).actionButton.performClick();
        // startNext expects the banner button to have started BLEDeviceListActivity and returns
        // it.
        BLEDeviceListActivity devices = GpsTestSupport.startNext(host, BLEDeviceListActivity.class);
        // Each registered scan callback receives the receiver with RSSI −60 and an empty scan
        // record. Idling then lets the list show it before row 0 is clicked.
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(GpsTestSupport.adapter()).getLeScanCallbacks()) {
            scan.onLeScan(receiver, -60, new byte[0]);
        }
        OptionsTestSupport.idle();
        GpsTestSupport.clickRow((ListView) devices.findViewById(R.id.listview), 0);
        // Picking row 0 stores the receiver's address in settings.
        assertEquals(GpsTestSupport.RECEIVER_ADDRESS, UserSettingsSingleton.getInstance().getBluetoothDeviceAddress());

        // The Job screen connects; the receiver offers its NMEA service and accepts the notify.
        GpsTestSupport.openJob();
        // openJob created the GATT client; index 0 is the first and expected only one.
        BluetoothGatt gatt = shadowOf(receiver).getBluetoothGatts().get(0);
        // The UUIDs come from the connection singleton itself. Service, TX characteristic and
        // descriptor are registered before the connection change, so they are there when the app
        // looks them up after connecting.
        BluetoothGattService service = new BluetoothGattService(BLEConnectionSingleton.RX_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(BLEConnectionSingleton.TX_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(BLEConnectionSingleton.CLIENT_CONFIG_DESCRIPTOR_UUID,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(receiver).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // The connection change reaches the app's callback; the singleton then reports connected.
        assertTrue(BLEConnectionSingleton.instance.isConnected());
        // The last bytes written are the enable-notification value, showing the app subscribed
        // through the client config descriptor once connected.
        assertEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // BLE notifications are short: the sentence comes in two pieces.
        String sentence = GpsTestSupport.gga(46.75, 20.125, 5, 9, 1.1) + "\r\n";
        // Split after 20 characters, neither piece is a whole sentence ending in CRLF, so the
        // location is only set if the app joins them.
        for (String piece : new String[] {sentence.substring(0, 20), sentence.substring(20)}) {
            tx.setValue(piece.getBytes());
            // Calling the app's callback directly delivers each piece as a notification would.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        }
        // Polls for up to 30000 ms until a location appears, then checks both coordinates.
        GpsTestSupport.waitFor(30000, () -> NavigationVariablesSingleton.getInstance().getLocation() != null);
        assertEquals(46.75, NavigationVariablesSingleton.getInstance().getLocation().getLatitude(), 1e-6);
        assertEquals(20.125, NavigationVariablesSingleton.getInstance().getLocation().getLongitude(), 1e-6);
    }
}
