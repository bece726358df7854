package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;

import hu.ralnovik.bluetooth.BLEConnectionSingleton;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.nmea.NmeaSenctenceParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Robolectric's Bluetooth, BLE and location shadows as the GPS receivers, fed with made-up NMEA. */
public final class GpsTestSupport {

    public static final String RECEIVER_ADDRESS = "00:11:22:33:AA:BB";

    private GpsTestSupport() {
    }

    /** "$body*hh" with the right checksum. */
    public static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X", body, sum);
    }

    /** A GGA fix north and east, e.g. 47.5 is "4730.0000,N"; no correction age. */
    public static String gga(double latitude, double longitude, int quality, int satellites, double hdop) {
        return nmea(String.format(Locale.US, "GPGGA,101500.00,%02d%07.4f,N,%03d%07.4f,E,%d,%02d,%.1f,120.0,M,46.9,M,,",
                (int) latitude, (latitude % 1) * 60, (int) longitude, (longitude % 1) * 60, quality, satellites, hdop));
    }

    /** The links and the parser's shared counters outlive a test's application. */
    public static void resetLinks() {
        if (BluetoothConnectionSignleton.instance != null) {
            BluetoothConnectionSignleton.instance.disconnect();
            BluetoothConnectionSignleton.instance.executor.shutdownNow();
        }
        BluetoothConnectionSignleton.instance = null;
        if (BLEConnectionSingleton.instance != null) {
            BLEConnectionSingleton.instance.stopChecker();
        }
        BLEConnectionSingleton.instance = null;
        NmeaSenctenceParser.hdop = 100;
        NmeaSenctenceParser.fixQuality = 0;
        NmeaSenctenceParser.satellitesInUse = 0;
        NmeaSenctenceParser.rareMessageCounter = 1;
    }

    /** Replaces the receiver link by one that keeps each frame written to it, as text. */
    public static List<String> recordLinkFrames() {
        final List<String> frames = new ArrayList<>();
        BluetoothConnectionSignleton.instance = new BluetoothConnectionSignleton(RuntimeEnvironment.getApplication()) {
            @Override
            public void write(byte[] bytes) {
                frames.add(new String(bytes));
            }
        };
        return frames;
    }

    public static BluetoothAdapter adapter() {
        return RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
    }

    /** Bluetooth on, its permissions granted, and one paired receiver. */
    public static BluetoothDevice pairReceiver() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(adapter()).setEnabled(true);
        BluetoothDevice receiver = adapter().getRemoteDevice(RECEIVER_ADDRESS);
        shadowOf(receiver).setName("GNSS receiver");
        shadowOf(adapter()).setBondedDevices(Collections.singleton(receiver));
        return receiver;
    }

    /** The receiver's end of the serial link: Robolectric gives every RFCOMM connection one socket. */
    public static OutputStream receiverOutput(BluetoothDevice receiver) throws IOException {
        return shadowOf(receiver.createRfcommSocketToServiceRecord(BluetoothSPP.SPP_UUID)).getInputStreamFeeder();
    }

    /** What the app wrote to the receiver over the serial link. */
    public static byte[] receiverInput(BluetoothDevice receiver) throws IOException {
        InputStream sink = shadowOf(receiver.createRfcommSocketToServiceRecord(BluetoothSPP.SPP_UUID)).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        assertEquals(bytes.length, sink.read(bytes, 0, bytes.length));
        return bytes;
    }

    public static void send(OutputStream receiver, String sentence) throws IOException {
        receiver.write((sentence + "\r\n").getBytes());
        receiver.flush();
    }

    /** The Job screen as the main menu's Job button starts it. */
    public static JobHandlerActivity openJob() {
        Intent job = new Intent(RuntimeEnvironment.getApplication(), JobHandlerActivity.class);
        return Robolectric.buildActivity(JobHandlerActivity.class, job).setup().get();
    }

    /** A screen to hold the link banner, as the navigation screen holds it. */
    public static Activity bannerHost() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Clicks the row of a list as the user's tap does. */
    public static void clickRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The screen the given one started last, brought up as Android would. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Waits for work on the app's own threads, running what they post to the main thread; the main
     * thread's clock keeps pace, so its delayed posts come due too.
     */
    public static void waitFor(long millis, BooleanSupplier done) throws InterruptedException {
        for (long waited = 0; !done.getAsBoolean() && waited < millis; waited += 25) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }
}
