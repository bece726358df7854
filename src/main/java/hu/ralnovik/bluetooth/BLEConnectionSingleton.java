/*
 * Keeps one process-wide Bluetooth LE link to a device that streams NMEA text, and passes each
 * assembled sentence to the registered MessageListener objects. connect opens or reuses a
 * BluetoothGatt, and gattCallback then drives the sequence: connected, service discovery,
 * enableTxNotification, then notifications in onCharacteristicChanged. Incoming bytes are buffered
 * until a carriage return, parsed by nmeaParser, and handed to every listener together with the
 * parser's fix state. A checker Timer is started on connect and stopped on disconnect; it watches
 * lastMessageTime and reports a timeout when no data arrives for more than 8 seconds.
 */
package hu.ralnovik.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import hu.ralnovik.nmea.NmeaSenctenceParser;
import hu.ralnovik.sync.FileLog;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import unnamed.MessageListener;

public class BLEConnectionSingleton {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    public static BLEConnectionSingleton instance;
    public Context context;
    public final BluetoothManager bluetoothManager;
    public final BluetoothAdapter bluetoothAdapter;

    // Service that carries the NMEA data
    public static final UUID RX_SERVICE_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    // Characteristic that notifies the NMEA data
    public static final UUID TX_CHARACTERISTIC_UUID;

    // Client characteristic configuration descriptor, used to enable notifications
    public static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    static {
        UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
        TX_CHARACTERISTIC_UUID = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");
        UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
        UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    }

    public BluetoothGatt gatt;
    public BluetoothDevice device;
    public String deviceAddress;
    /**
     * A HashSet, so adding the same listener object twice keeps one entry; every notification loop
     * below iterates it in unspecified order.
     */
    public Set<MessageListener> listeners = new HashSet<>();
    /**
     * Set to true or false by onConnectionStateChange; connect also clears it when it tears down
     * the old GATT.
     */
    public boolean connected = false;

    public NmeaSenctenceParser nmeaParser;

    public final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        // Lives in the callback, so a partial sentence survives between notifications: a line
        // split over two packets, such as "$GPG" then "GA,...\r\n", is joined before it is parsed.
        public StringBuilder receivedLine = new StringBuilder();

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The status argument is not checked; only the new state picks the branch, and other
            // states such as connecting are ignored.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                startChecker();
                for (MessageListener listener : listeners) {
                    // device is the one set by the last connect that created a GATT; the reuse
                    // path in connect keeps the earlier device.
                    listener.onHeader(device.getName(), device.getAddress());
                }
                // Discovery is started on the stored gatt field, and its result arrives in
                // onServicesDiscovered.
                FileLog.i("BLEConnectionSingleton", "Attempting to start service discovery:" +
                        BLEConnectionSingleton.this.gatt.discoverServices());

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                stopChecker();
                for (MessageListener listener : listeners) {
                    listener.onEnd();
                }
                FileLog.i("BLEConnectionSingleton", "Disconnected from GATT server.");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == gatt.GATT_SUCCESS) {
                FileLog.w("BLEConnectionSingleton", "onServicesDiscovered received: " + status);
                // Notifications can only be set up after discovery, because getService finds only
                // services already discovered on this gatt.
                enableTxNotification();
            } else {
                FileLog.w("BLEConnectionSingleton", "onServicesDiscovered received: " + status);
                // Connection failed, notify listeners.
                for (MessageListener listener : listeners) {
                    FileLog.i("BLEConnectionSingleton", "Calling onDeviceConnectionFailed...");
                    listener.onStart();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if (TX_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                // Any notification refreshes the timestamp the checker compares against, even one
                // that holds no complete sentence.
                lastMessageTime = System.currentTimeMillis();

                byte[] bytes = characteristic.getValue();

                // Collect characters until CR ends the sentence; LF is skipped.
                for (byte bt : bytes) {
                    // Each byte is cast straight to a char, so the stream is expected to be
                    // single-byte ASCII; CR ends the sentence and LF is dropped, so "...*47\r\n"
                    // yields one sentence without line endings.
                    if (bt == 0x0D) { //CR
                        // Parsing runs before the listener loop, so hasGoodFix is queried after
                        // this sentence has gone through the parser.
                        nmeaParser.parseSentence(receivedLine.toString());

                        for (MessageListener listener : listeners) {
                            listener.onData(
                                    receivedLine.toString().getBytes(),
                                    receivedLine.toString(),
                                    "",
                                    nmeaParser.hasGoodFix());
                        }
                        // Cleared only on CR, so the bytes received before the first CR after
                        // connecting form the first sentence, which may be a fragment.
                        receivedLine.setLength(0);
                    } else if (bt != 0x0A) { //LF
                        receivedLine.append((char) bt);
                    }
                }
            }
        }
    };

    public BLEConnectionSingleton(Context context) {
        // The application context is kept rather than the caller's, while the parser is still
        // built from the context passed in.
        this.context = context.getApplicationContext();
        this.bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.bluetoothAdapter = bluetoothManager.getAdapter();
        this.nmeaParser = new NmeaSenctenceParser(context);
    }

    /**
     * Not synchronized; the first caller's context decides which application context is used, and
     * later arguments are ignored.
     */
    public static BLEConnectionSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new BLEConnectionSingleton(context);
        }
        return instance;
    }

    public void addListener(MessageListener listener) {
        listeners.add(listener);
        FileLog.d("BLEConnectionSingleton", "Listeners:" + listeners.size());
    }

    public void connect(final String address) {
        // Every call first invokes onError on each listener, before the address is checked.
        for (MessageListener listener : listeners) {
            listener.onError();
        }

        // The old GATT is closed only when the target differs from the stored deviceAddress or is
        // null. Example: connect("A") then connect("B") closes A's GATT and builds a new one,
        // while connect("A") twice leaves gatt in place and takes the reuse path below.
        if ((address == null || !address.equals(deviceAddress)) && (gatt != null)) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
            connected = false;
            stopChecker();
            FileLog.w("BLEConnectionSingleton", "Disconnect from current device.");
        }
        this.deviceAddress = address;

        // deviceAddress has already been overwritten, so a rejected address is still stored.
        if (bluetoothAdapter == null || address == null || address.isEmpty()) {
            FileLog.w("BLEConnectionSingleton", "BluetoothAdapter not initialized or unspecified address.");
            // Connection failed, notify listeners.
            for (MessageListener listener : listeners) {
                FileLog.i("BLEConnectionSingleton", "Calling onDeviceConnectionFailed...");
                listener.onStart();
            }
            return;
        }

        for (MessageListener listener : listeners) {
            listener.onOpen();
        }

        // Previously connected device.  Try to reconnect.
        if (gatt != null) {
            FileLog.w("BLEConnectionSingleton", "Try to reuse previous Gatt.");
            // gatt.connect only asks for a reconnection; the outcome is reported later through
            // onConnectionStateChange.
            if (gatt.connect()) {
                FileLog.w("BLEConnectionSingleton", "Connected to Gatt.");
            }
            return;
        }

        device = bluetoothAdapter.getRemoteDevice(deviceAddress);

        if (device == null) {
            FileLog.w("BLEConnectionSingleton", "Device not found.  Unable to connect.");
            for (MessageListener listener : listeners) {
                FileLog.i("BLEConnectionSingleton", "Calling onDeviceConnectionFailed...");
                listener.onStart();
            }
            return;
        }

        // We want to directly connect to the device, so we are setting the autoConnect
        // parameter to false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23 the transport is forced to LE; older versions have only the overload
            // without a transport argument.
            gatt = device.connectGatt(
                    context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, gattCallback);
        }
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The disconnection result
     * is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback.
     */
    public void disconnect() {
        if (bluetoothAdapter == null || gatt == null) {
            FileLog.w("BLEConnectionSingleton", "BluetoothAdapter not initialized");
            return;
        }

        FileLog.w("BLEConnectionSingleton", "mBluetoothGatt disconnected");
        // Only disconnect is called, not close, and gatt is kept, so a later connect with the same
        // address reuses it; connected turns false when the callback reports the disconnect.
        gatt.disconnect();
        stopChecker();
    }

    public final void enableTxNotification()
    {
        BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);

        if (service == null) {
            FileLog.e("BLEConnectionSingleton", "Rx service not found!");
            for (MessageListener listener : listeners) {
                FileLog.i("BLEConnectionSingleton", "Calling onDeviceConnectionFailed...");
                listener.onStart();
            }
            return;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(TX_CHARACTERISTIC_UUID);
        if (characteristic == null) {
            FileLog.e("BLEConnectionSingleton", "Tx charateristic not found!");
            for (MessageListener listener : listeners) {
                FileLog.i("BLEConnectionSingleton", "Calling onDeviceConnectionFailed...");
                listener.onStart();
            }
            return;
        }
        FileLog.d("BLEConnectionSingleton", "enableTXNotification: ");

        // Two steps are needed: setCharacteristicNotification lets Android deliver notifications
        // to gattCallback, and writing ENABLE_NOTIFICATION_VALUE to the client configuration
        // descriptor asks the device to send them.
        gatt.setCharacteristicNotification(characteristic,true);

        BluetoothGattDescriptor desc = characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR_UUID);
        desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(desc);

    }

    public boolean isConnected() {
        return connected;
    }

    public Timer checkerTimer = new Timer();
    public long lastMessageTime = -1;

    public final void startChecker() {
        FileLog.i("BLEConnectionSingleton", "startChecker()");
        checkerTimer = new Timer();
        // Resetting the timestamp gives a fresh connection the full 8000 ms before the first
        // timeout.
        lastMessageTime = System.currentTimeMillis();
        checkerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread every 1000 ms, starting at once. Example: with
                // the last data at t=0, the tick at t=9000 sees 9000 > 8000 and fires.
                if (8000 < (System.currentTimeMillis() - lastMessageTime)) {
                    for (MessageListener listener : listeners) {
                        FileLog.i("BLEConnectionSingleton", "Calling onMessageReceivedTimeout...");
                        listener.onClose();
                        FileLog.i("BLEConnectionSingleton", "Timeout");
                        // This call sits inside the listener loop, so setValidity runs once per
                        // listener and not at all when none are registered.
                        nmeaParser.setValidity(false);

                    }
                    // Resetting here makes the next timeout come about 8 s later instead of on
                    // every 1-second tick while data stays absent.
                    lastMessageTime = System.currentTimeMillis();
                }
            }
        },0,1000);
    }

    /**
     * A cancelled Timer cannot be scheduled again, so startChecker creates a new one.
     */
    public final void stopChecker() {
        FileLog.i("BLEConnectionSingleton", "stopChecker()");
        if (checkerTimer != null) {
            checkerTimer.cancel();
            // cancel stops further runs, and purge removes the cancelled tasks from the timer's
            // queue.
            checkerTimer.purge();
        }
    }

}
