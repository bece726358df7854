/*
 * Shows a dialog that runs a Bluetooth LE scan, lists each discovered device as a two-line
 * "name\naddress" entry, and returns the chosen address to the caller. onCreate fills the list
 * with a placeholder entry and starts a scan, which setScanning ends after 10 seconds.
 * leScanCallback replaces the placeholder and appends entries not yet seen, working on the UI
 * thread. A click splits the entry back into name and MAC address, stores both in
 * UserSettingsSingleton, and finishes with RESULT_OK and the address as an extra; closing without
 * a choice keeps the RESULT_CANCELED set at creation.
 */
package hu.ralnovik.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hu.ralnovik.R;
import hu.ralnovik.activities.DefaultDialogActivity;
import hu.ralnovik.sync.FileLog;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.util.ArrayList;
import java.util.List;

import unnamed.IntentExtras;

public class BLEDeviceListActivity extends DefaultDialogActivity {

    public BluetoothAdapter bluetoothAdapter;
    public Button scanButton;
    public ArrayAdapter<String> deviceAdapter;
    public Handler handler;
    /**
     * Static, so it is shared by every instance of this activity.
     */
    public static boolean scanning;

    /**
     * Mirrors the adapter's device entries and is used only for duplicate checks; the placeholder
     * is never added here.
     */
    public List<String> foundDevices = new ArrayList<>();

    @Override
    public void setupContent() {
        View deviceListView = View.inflate(this, R.layout.ble_device_list_layout, null);
        contentContainer.addView(deviceListView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must exist before setScanning runs, because setScanning posts the delayed stop on it.
        handler = new Handler();

        titleView.setText(getResources().getString(R.string.dialog_bluetoothidentifier));

        // Default result, so leaving with the back button reports a cancel.
        setResult(Activity.RESULT_CANCELED);

        scanButton = (Button) findViewById(R.id.btnScan);
        scanButton.setText(getResources().getString(R.string.dialog_scan));
        scanButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setScanning(true);
            }
        });

        // Callers can pass their own row layout through the "layout_text" extra; otherwise the
        // default text-colour layout is used.
        final int layout_text = getIntent().getIntExtra("layout_text", R.layout.ble_deviceconnection_layout_text_color);
        deviceAdapter = new ArrayAdapter<>(this, layout_text);

        ListView currentDevicesListView = (ListView) findViewById(R.id.listview);
        currentDevicesListView.setAdapter(deviceAdapter);
        currentDevicesListView.setOnItemClickListener(itemClickListener);

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        String empty = getResources().getString(R.string.dialog_no_devices_found);
        // The placeholder means item 0 exists when the first scan result checks it.
        deviceAdapter.add(empty);

        setScanning(true);
    }

    /**
     * Each enable replaces any pending stop with its own, which runs 10000 ms later.
     */
    public final void setScanning(boolean enable){
        // Both branches pass the same callback object, so stopLeScan ends the scan that
        // startLeScan began.
        if (enable) {
            titleView.setText(getResources().getString(R.string.dialog_scanning));
            // Stops scanning after a pre-defined scan period.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    titleView.setText(getResources().getString(R.string.dialog_select_device));
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
            }, 10000);

            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            // The delayed stop from an earlier enable is not removed here, so it still runs later,
            // resets the title and calls stopLeScan again.
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    public BluetoothAdapter.LeScanCallback leScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Scan results may arrive off the main thread, so the adapter and the list are
                    // changed only inside this UI-thread runnable.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String empty = getResources().getString(R.string.dialog_no_devices_found);
                            // Only item 0 is checked. The first result is always added after the
                            // placeholder goes, because foundDevices is still empty then, so the
                            // adapter never becomes empty again.
                            if (deviceAdapter.getItem(0).equals(empty)) {
                                deviceAdapter.remove(empty);
                            }

                            // Devices without a name show "-", so every entry has one line for the
                            // name and one for the address.
                            String name = (device.getName() != null && device.getName().length() > 0) ?
                                    device.getName() + "\n" : "-" + "\n";
                            String deviceAddress = name + device.getAddress();
                            boolean deviceFound = false;
                            // Duplicates are matched on the whole string, so a device reported
                            // once without a name and later with one appears twice, once under "-"
                            // and once under its name.
                            for (String listDeviceAddress : foundDevices) {
                                if (listDeviceAddress.equals(deviceAddress)) {
                                    deviceFound = true;
                                }
                            }

                            if (!deviceFound){
                                foundDevices.add(deviceAddress);
                                deviceAdapter.add(deviceAddress);
                                FileLog.d("BLEDeviceListActivity", "BLE DEVICE SCAN RESULT: " + device.getAddress());
                            }
                        }
                    });
                }
            };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the delayed stop so it cannot touch titleView or the adapter after the activity
        // is gone.
        handler.removeCallbacksAndMessages(null);

        if (scanning) {
            bluetoothAdapter.stopLeScan(leScanCallback);
            scanning = false;
        }
        finish();
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Cancel discovery because it's costly and we're about to connect
            if (scanning) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                scanning = false;
            }

            // Get the device MAC address, which is the last 17 chars in the View
            TextView deviceInfoText = (TextView) v;
            // Tapping the placeholder does nothing and leaves the dialog open.
            if (!deviceInfoText.getText().toString().equals(getResources().getString(R.string.dialog_no_devices_found))) {
                String info = deviceInfoText.getText().toString();
                // A MAC address written as six colon-separated hex pairs has 17 characters.
                // Example: "GPS\n00:11:22:33:44:55" has 21 characters, so the address starts at
                // index 4 and the name is "GPS\n", keeping its trailing newline; an unnamed device
                // stores "-\n".
                String name = info.substring(0, info.length() - 17);
                String address = info.substring(info.length() - 17);

                // Create the result Intent and include the MAC address
                Intent intent = new Intent();
                intent.putExtra(IntentExtras.DEVICE_ADDRESS, address);
                UserSettingsSingleton.getInstance().setBluetoothDeviceName(name);
                UserSettingsSingleton.getInstance().setBluetoothDeviceAddress(address);
                FileLog.i("BluetoothConnectionS","Selected device name: " + address);
                // Set result and finish this Activity
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    };

    public BLEDeviceListActivity() {
        // Receiver for classic discovery results; it is created but never registered.
        new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // When discovery finds a device
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the bluetooth device object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Skip already paired devices
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {

                        String empty = getResources().getString(R.string.dialog_no_devices_found);

                        // The try covers getItem(0), which throws IndexOutOfBoundsException when
                        // the adapter is empty.
                        try {
                            if (deviceAdapter.getItem(0).equals(empty)) {
                                deviceAdapter.remove(empty);
                            }

                            // Unlike the LE path there is no "-" fallback, so a null name is
                            // concatenated as the text "null".
                            String deviceAddress = device.getName() + "\n" + device.getAddress();

                            boolean deviceFound = false;
                            for (String listDeviceAddress : foundDevices) {
                                if (listDeviceAddress.equals(deviceAddress)) {
                                    deviceFound = true;
                                }
                            }

                            if (!deviceFound) {
                                foundDevices.add(deviceAddress);
                                deviceAdapter.add(deviceAddress);
                            }

                        } catch (IndexOutOfBoundsException e) {
                            FileLog.e("BLEDeviceListActivity", "IndexOutOfBoundsException: " + e);
                        }
                    }
                // When discovery is finished, change the Activity title
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    titleView.setText(getResources().getString(R.string.dialog_select_device));
                }

            }
        };
    }
}
