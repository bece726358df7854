package hu.ralnovik.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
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
import java.util.Set;

import unnamed.IntentExtras;

/**
 * This Activity appears as a dialog. It lists any paired devices and devices
 * detected in the area after discovery. When a device is chosen by the user,
 * the MAC address of the device is sent back to the parent Activity in the
 * result Intent.
 */
public class BluetoothDeviceListActivity extends DefaultDialogActivity {

    // Member fields
    public List<String> deviceList = new ArrayList<String>();
    public BluetoothAdapter bluetoothAdapter;
    public ArrayAdapter<String> deviceAdapter;
    public Set<BluetoothDevice> bondedDevices;
    public Button scanButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView.setText(getResources().getString(R.string.bluetooth_devices));

        // Set result CANCELED incase the user backs out
        setResult(Activity.RESULT_CANCELED);

        scanButton = findViewById(R.id.button_scan);
        scanButton.setText(getResources().getString(R.string.scan_for_devices));
        scanButton.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/TrebuchetMS/trebuc.ttf"));
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
            }
        });

        // Get the list item layout from the Intent
        Intent intent = getIntent();
        // Without this extra, bluetooth_device_list_item is used.
        int layout = intent.getIntExtra("layout_text", R.layout.bluetooth_device_list_item);
        // Initialize the array adapter for paired and discovered devices
        deviceAdapter = new ArrayAdapter<String>(this, layout);

        // Find and set up the ListView for the devices
        ListView pairedListView = findViewById(R.id.list_devices);
        pairedListView.setAdapter(deviceAdapter);
        pairedListView.setOnItemClickListener(onDeviceClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // One receiver is registered for both actions; the single unregisterReceiver in onDestroy
        // removes both registrations.
        this.registerReceiver(discoveryReceiver, filter);

        // Register for broadcasts when discovery has finished
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.registerReceiver(discoveryReceiver, filter);

        // Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Get a set of currently paired devices
        bondedDevices = bluetoothAdapter.getBondedDevices();

        // If there are paired devices, add each one to the ArrayAdapter
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                // Each entry is the name, a newline, then the 17-character MAC address; the click
                // handler depends on the address coming last.
                deviceAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            String noDevices = getResources().getString(R.string.none_paired);
            deviceAdapter.add(noDevices);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(discoveryReceiver);

        finish();
    }

    /**
     * Sets up the activity content
     */
    @Override
    public void setupContent() {
        contentContainer.addView(View.inflate(BluetoothDeviceListActivity.this, R.layout.bluetooth_device_list, null));
    }

    /**
     * Start device discover with the BluetoothAdapter
     */
    public final void doDiscovery() {
        // Rebuilds the list from the paired devices, skipping duplicates, then restarts discovery.
        FileLog.d("BluetoothSPP", "doDiscovery()");

        deviceAdapter.clear();

        // deviceList records the shown entries so that discovered devices are not listed twice.
        deviceList.clear();
        boolean present = false;
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                present = false;
                String dev = device.getName() + "\n" + device.getAddress();
                for (String tmp : deviceList) {
                    if (tmp.equals(dev)) {
                        present = true;
                    }

                }
                if (!present) {
                    deviceList.add(dev);
                    deviceAdapter.add(dev);
                }
            }
        } else {
            String noDevices = getResources().getString(R.string.none_paired);
            deviceAdapter.add(noDevices);
        }

        // Indicate scanning in the title
        titleView.setText(getResources().getString(R.string.scanning_for_devices));

        // If we're already discovering, stop it
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        bluetoothAdapter.startDiscovery();
    }

    // The on-click listener for all devices in the ListView
    public AdapterView.OnItemClickListener onDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Cancel discovery before connecting
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            // Get the device MAC address, which is the last 17 chars in the
            // View
            TextView tv = (TextView) v;
            String info = tv.getText().toString();
            // Tapping the placeholder entry does nothing and keeps the dialog open.
            if (info.equals(getResources().getString(R.string.none_paired))) {
                return;
            }

            // The current link is dropped before the new device is stored.
            BluetoothConnectionSignleton.getInstance(getBaseContext()).disconnect();

            // Example: "Receiver\n00:11:22:33:44:55" gives the address "00:11:22:33:44:55" and the
            // name "Receiver\n", keeping the newline.
            String name = info.substring(0, info.length() - 17);
            String address = info.substring(info.length() - 17);

            // Create the result Intent and include the MAC address
            Intent intent = new Intent();
            intent.putExtra(IntentExtras.DEVICE_ADDRESS, address);

            // Set result and finish this Activity
            UserSettingsSingleton.getInstance().setBluetoothDeviceName(name);
            UserSettingsSingleton.getInstance().setBluetoothDeviceAddress(address);
            FileLog.i("BluetoothConnectionS", "Selected device name: " + address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been
                // listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    String noDevices = getResources().getString(R.string.none_paired);
                    try {
                        // getItem(0) on an empty adapter throws; the catch then skips adding this
                        // device.
                        if (deviceAdapter.getItem(0).equals(noDevices)) {
                            deviceAdapter.remove(noDevices);
                        }

                        // A device without a name is listed with the text "null" as its name.
                        String dev = device.getName() + "\n" + device.getAddress();
                        boolean present = false;
                        for (String tmp : deviceList) {
                            if (tmp.equals(dev)) {
                                present = true;
                            }

                        }
                        if (!present) {
                            deviceList.add(dev);
                            deviceAdapter.add(dev);
                        }
                    } catch (IndexOutOfBoundsException e) {
                        FileLog.e("BluetoothSPP", "IndexOutOfBoundsException: " + e);
                    }
                }
                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                titleView.setText(getResources().getString(R.string.select_devices));
            }
        }
    };
}
