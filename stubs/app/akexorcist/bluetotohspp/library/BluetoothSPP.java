// Stand-in for the BluetoothSPP library (app.akexorcist.bluetotohspp.library.BluetoothSPP),
// written from the app's callers only, on Android's Bluetooth RFCOMM API.
package app.akexorcist.bluetotohspp.library;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * A serial port profile (SPP) link over an RFCOMM socket. Received bytes are read on a worker
 * thread and handed to the listeners on the main thread: each byte to the byte listener, and
 * each line (without its "\r\n") to the data listener.
 */
@SuppressLint("MissingPermission")
public class BluetoothSPP {

    /** Service record UUID of the serial port profile. */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public interface BluetoothConnectionListener {
        void onDeviceConnected(String name, String address);

        void onDeviceConnectionFailed();

        void onDeviceDisconnected();
    }

    /** Receives every byte, as 0..255. */
    public interface OnByteReceivedListener {
        void onByteReceived(int data);
    }

    /** Receives every non-empty line, as bytes and as text. */
    public interface OnDataReceivedListener {
        void onDataReceived(byte[] buffer, String message);
    }

    private final BluetoothAdapter adapter;
    private Handler handler;
    private BluetoothConnectionListener connectionListener;
    private OnByteReceivedListener byteListener;
    private OnDataReceivedListener dataListener;
    private BluetoothServerSocket serverSocket;
    private BluetoothSocket socket;
    private OutputStream output;
    /** The line received so far; used on the main thread only. */
    private final ByteArrayOutputStream line = new ByteArrayOutputStream();

    public BluetoothSPP(Context context) {
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Sets up the service: events are delivered on the main thread from now on. */
    public void setupService() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Starts the service. With acceptIncoming, it also waits for one device to connect to this
     * one under the SPP service record.
     */
    public void startService(boolean acceptIncoming) {
        if (!acceptIncoming) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket accepted;
                try {
                    BluetoothServerSocket server = adapter.listenUsingRfcommWithServiceRecord("BluetoothSPP", SPP_UUID);
                    synchronized (BluetoothSPP.this) {
                        serverSocket = server;
                    }
                    accepted = server.accept();
                    server.close();
                } catch (IOException ex) {
                    return;
                }
                connected(accepted, accepted.getRemoteDevice());
            }
        }, "BluetoothSPP-accept").start();
    }

    /** Connects to the device with this address; an invalid address throws IllegalArgumentException. */
    public void connect(String address) {
        final BluetoothDevice device = adapter.getRemoteDevice(address);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket created = null;
                try {
                    adapter.cancelDiscovery();
                    created = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    created.connect();
                } catch (IOException ex) {
                    closeQuietly(created);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onDeviceConnectionFailed();
                            }
                        }
                    });
                    return;
                }
                connected(created, device);
            }
        }, "BluetoothSPP-connect").start();
    }

    public void disable() {
        adapter.disable();
    }

    /** Ends the connection (and stops waiting for an incoming one). */
    public void disconnect() {
        BluetoothSocket closing;
        synchronized (this) {
            closing = socket;
            socket = null;
            output = null;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException ignored) {
                }
                serverSocket = null;
            }
        }
        if (closing != null) {
            closeQuietly(closing);
            postDisconnected();
        }
    }

    public void enable() {
        adapter.enable();
    }

    public boolean isBluetoothEnabled() {
        return adapter.isEnabled();
    }

    /** Sends the bytes over the connection; does nothing when not connected. */
    public synchronized void send(byte[] data) {
        if (output == null) {
            return;
        }
        try {
            output.write(data);
            output.flush();
        } catch (IOException ignored) {
            // A broken link ends the reader, which reports the disconnection.
        }
    }

    public void setBluetoothConnectionListener(BluetoothConnectionListener listener) {
        connectionListener = listener;
    }

    public void setOnByteReceivedListener(OnByteReceivedListener listener) {
        byteListener = listener;
    }

    public void setOnDataReceivedListener(OnDataReceivedListener listener) {
        dataListener = listener;
    }

    /**
     * Takes over a socket connected to the device, reports it, then reads from it on this thread
     * until it ends.
     */
    private void connected(final BluetoothSocket connected, final BluetoothDevice device) {
        InputStream input;
        BluetoothSocket previous;
        try {
            input = connected.getInputStream();
            synchronized (this) {
                previous = socket;
                socket = connected;
                output = connected.getOutputStream();
            }
        } catch (IOException ex) {
            closeQuietly(connected);
            return;
        }
        closeQuietly(previous);
        post(new Runnable() {
            @Override
            public void run() {
                line.reset();
                if (connectionListener != null) {
                    connectionListener.onDeviceConnected(device.getName(), device.getAddress());
                }
            }
        });

        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = input.read(buffer)) != -1) {
                synchronized (this) {
                    if (socket != connected) {
                        return;
                    }
                }
                final byte[] chunk = Arrays.copyOf(buffer, n);
                post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(chunk);
                    }
                });
            }
        } catch (IOException ignored) {
            // The link is gone.
        }
        boolean lost;
        synchronized (this) {
            lost = socket == connected;
            if (lost) {
                socket = null;
                output = null;
            }
        }
        if (lost) {
            closeQuietly(connected);
            postDisconnected();
        }
    }

    /** Runs on the main thread. */
    private void deliver(byte[] chunk) {
        for (byte value : chunk) {
            if (byteListener != null) {
                byteListener.onByteReceived(value & 0xFF);
            }
            if (value == '\n') {
                byte[] bytes = line.toByteArray();
                int length = bytes.length;
                if (length > 0 && bytes[length - 1] == '\r') {
                    length--;
                }
                line.reset();
                if (length > 0 && dataListener != null) {
                    byte[] message = Arrays.copyOf(bytes, length);
                    dataListener.onDataReceived(message, new String(message));
                }
            } else {
                line.write(value);
            }
        }
    }

    private void postDisconnected() {
        post(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null) {
                    connectionListener.onDeviceDisconnected();
                }
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
