package hu.ralnovik.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import app.akexorcist.bluetotohspp.library.BluetoothSPP;
import hu.ralnovik.R;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import standins.UpdateServerStandIn;

/**
 * The diagnostics console. Robolectric's Bluetooth is the link; the test plays the controller
 * at its far end, reading the frames the console sends and writing the controller's answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest extends FreshAppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BluetoothConnectionSignleton.instance = null;
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        BluetoothConnectionSignleton link = BluetoothConnectionSignleton.instance;
        if (link != null) {
            link.disconnect();
            link.executor.shutdownNow();
        }
        BluetoothConnectionSignleton.instance = null;
    }

    /** What the console wrote to the link since the last call. */
    private static String sent(ShadowBluetoothSocket controller) throws IOException {
        InputStream sink = controller.getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (sink.available() > 0) {
            bytes.write(sink.read());
        }
        return new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** An NMEA sentence with its checksum. */
    private static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    @Test
    public void framesOfEachKindGoOutOverTheLinkAndTheAnswersAreShown() throws Exception {
        // opened by a long press on the main menu's top bar
        try (UpdateServerStandIn updates = new UpdateServerStandIn("2.4.5", 246, "none.apk", new byte[0])) {
            app.getSharedPreferences("USER_SETTINGS", Context.MODE_PRIVATE).edit()
                    .putString("UPDATE_SERVER_URL", updates.folderUrl()).commit();
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.topbar).performLongClick();
            Intent open = null;
            for (Intent started; open == null && (started = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(TestActivity.class.getName())) {
                    open = started;
                }
            }
            assertNotNull(open);
            main.autoUpdater.release();

            final BluetoothConnectionSignleton link = BluetoothConnectionSignleton.getInstance(app);
            link.init();
            link.connect("00:11:22:33:44:55");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            OptionsTestSupport.waitFor(() -> link.bluetoothState == 3);
            // Robolectric gives every RFCOMM connection to a device one socket: the controller's end.
            ShadowBluetoothSocket controller = shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()
                    .getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(BluetoothSPP.SPP_UUID));

            TestActivity console = Robolectric.buildActivity(TestActivity.class, open).setup().get();
            OptionsTestSupport.idle();
            sent(controller);

            console.sendModeButton.performClick();
            assertEquals("$BSC,4,RMS1\r\n", sent(controller));
            ((Spinner) console.findViewById(R.id.modeSpinner)).setSelection(5);
            OptionsTestSupport.idle();
            console.sendModeButton.performClick();
            assertEquals("$BSC,9,MSS4,1001\r\n", sent(controller));

            console.sendAngleButton.performClick();
            assertEquals("$AST,8,ANG,42.5\r\n", sent(controller));
            ((Spinner) console.findViewById(R.id.astSpinner)).setSelection(1);
            OptionsTestSupport.idle();
            console.sendAngleButton.performClick();
            console.startTempButton.performClick();
            assertEquals("$AST,5,START\r\n$AST,6,TEMP,1\r\n", sent(controller));

            console.sendPcanButton.performClick();
            byte[] pcan = sent(controller).getBytes(StandardCharsets.ISO_8859_1);
            assertArrayEquals(("$PCAN,9,\0\0\u0001\u00f4\u0004Test\r\n").getBytes(StandardCharsets.ISO_8859_1), pcan);

            console.sendIoButton.performClick();
            assertEquals("$IO,6,WSW1,0\r\n", sent(controller));
            assertEquals(7, console.logLines.size());

            // the controller answers
            controller.getInputStreamFeeder().write(("$BSC,8,VER3.1.1\r\n$BSC,7,PSV,404\r\n$AST,7,RA,12.5\r\n$IO,9,RAN,1,2,3\r\n"
                    + nmea("GPHPR,101500.00,271.5,1.25,-0.75")
                    + nmea("GPGGA,101500.00,4704.5180,N,02001.2120,E,4,12,0.8,95.0,M,40.0,M,1.0,0000"))
                    .getBytes(StandardCharsets.ISO_8859_1));
            OptionsTestSupport.waitFor(() -> console.headingText.getText().length() > 0);
            assertEquals("3.1.1", console.versionText.getText().toString());
            assertEquals("404", console.psvText.getText().toString());
            assertEquals("12.5\u00b0", console.angleText.getText().toString());
            assertEquals("1", console.rangeText1.getText().toString());
            assertEquals("3", console.rangeText3.getText().toString());
            assertEquals("1.25\u00b0", console.tiltXText.getText().toString());
            assertEquals("-0.75\u00b0", console.tiltYText.getText().toString());
            assertEquals("271.5\u00b0", console.headingText.getText().toString());
            assertTrue(console.logLines.get(7).endsWith("BSC VER3.1.1"));
        }
    }
}
