package hu.ralnovik.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import hu.ralnovik.R;
import hu.ralnovik.bluetooth.BluetoothConnectionSignleton;
import hu.ralnovik.fragments.NtripSettingsFragment;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.intent.IntentFilters;
import hu.ralnovik.ntrip.NTRIPService;
import hu.ralnovik.usersettings.UserSettingsSingleton;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standins.NtripCasterStandIn;
import unnamed.AutosteeringSyncHelper;
import unnamed.CustomDialog;

/**
 * The NTRIP settings load the caster's mountpoints, the service streams the
 * corrections of the chosen one to the receiver link and uploads the receiver's GGA, and a wrong
 * password is reported, in the settings and on the navigation screen. The caster is the stand-in on 127.0.0.1, which also answers the internet
 * probe.
 */
@RunWith(RobolectricTestRunner.class)
public class NtripTest extends FreshAppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NtripCasterStandIn caster;
    private ServiceController<NTRIPService> service;
    private ActivityController<NavigationActivity> navigation;

    @Before
    public void setUp() throws Exception {
        GpsTestSupport.resetLinks();
        caster = new NtripCasterStandIn("rover", "secret").addMountpoint("NEAR", 47.3, 19.1).addMountpoint("FAR", 46.2, 21.4);
        UserSettingsSingleton settings = UserSettingsSingleton.getInstance();
        settings.useGyroscopeGps = false;
        settings.setGpsSource(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode());
        settings.setNtripServerIp(caster.getHost());
        settings.setNtripServerPort(caster.getPort());
        settings.setInternetProbeHost(caster.getHost());
        settings.setInternetProbePort(caster.getPort());
    }

    @After
    public void tearDown() throws Exception {
        if (navigation != null) {
            navigation.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        caster.close();
        NTRIPService.running = false;
        NTRIPService.mountpointOverride = "";
        NTRIPService.actualMountpoint = "";
        NTRIPService.ggaSentence = "";
        NTRIPService.nmeaBuffer = "";
        NTRIPService.fixQuality = -1;
        GpsTestSupport.resetLinks();
    }

    /** The quick settings, with the caster's mountpoints loaded as the screen opens. */
    private NtripSettingsFragment openSettings(String user, String password) throws Exception {
        NtripSelectionActivity screen = Robolectric.buildActivity(NtripSelectionActivity.class).setup().get();
        NtripSettingsFragment settings = screen.settingsFragment;
        GpsTestSupport.waitFor(30000, () -> settings.mountpoints.length == 2);
        assertArrayEquals(new String[] {"NEAR", "FAR"}, settings.mountpoints);
        settings.userEdit.setText(user);
        settings.passwordEdit.setText(password);
        return settings;
    }

    /** A new job restarts NTRIP for the node receiver; the service starts 5 s later. */
    private NTRIPService startServiceAsANewJobDoes() {
        Robolectric.buildActivity(NewJobActivity.class).setup();
        return startNtripService();
    }

    private NTRIPService startNtripService() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent started = shadowOf(app).getNextStartedService();
        while (!NTRIPService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        service = Robolectric.buildService(NTRIPService.class, started).create().startCommand(0, 1);
        return service.get();
    }

    @Test
    public void correctionsOfTheChosenMountpointAreCountedAndPassedToTheReceiver() throws Exception {
        BluetoothDevice receiver = GpsTestSupport.pairReceiver();
        UserSettingsSingleton.getInstance().setBluetoothDeviceAddress(GpsTestSupport.RECEIVER_ADDRESS);
        new AutosteeringSyncHelper().connect(app);
        GpsTestSupport.waitFor(30000, () -> BluetoothConnectionSignleton.instance.getBluetoothState() == 3);

        NtripSettingsFragment settings = openSettings("rover", "secret");
        settings.mountpointSpinner.setSelection(1);
        OptionsTestSupport.idle();
        assertEquals("FAR", settings.mountpointEdit.getText().toString());
        settings.getActivity().findViewById(R.id.confirmButton).performClick();
        assertEquals("FAR", UserSettingsSingleton.getInstance().getNtripMountpoint());

        List<Intent> statistics = OptionsTestSupport.listen(IntentFilters.NTRIP_DATA_INTENT);
        NTRIPService ntrip = startServiceAsANewJobDoes();
        SatelliteInfoActivity details = Robolectric.buildActivity(SatelliteInfoActivity.class).setup().get();
        OutputStream nmea = GpsTestSupport.receiverOutput(receiver);
        String ownFix = GpsTestSupport.gga(46.25, 21.375, 5, 10, 0.8);
        GpsTestSupport.send(nmea, ownFix);

        GpsTestSupport.waitFor(30000, () -> ntrip.byteCount >= 28);
        assertEquals("FAR", NTRIPService.getActualNTRIPMountpoint());
        assertTrue(statistics.size() >= 2);
        assertTrue(details.errorView.getText().toString().startsWith("FAR,\n"));
        // The node gets each block wrapped as "$GPS,<length>,<bytes>\r\n".
        String toReceiver = new String(GpsTestSupport.receiverInput(receiver), StandardCharsets.ISO_8859_1);
        assertTrue(toReceiver.contains("$GPS,14,\u00D3\u0000\u0008"));

        // Every 5 s the caster gets the receiver's own GGA.
        GpsTestSupport.waitFor(30000, () -> caster.uploads.contains(ownFix));
    }

    @Test
    public void aWrongPasswordIsReported() throws Exception {
        NtripSettingsFragment settings = openSettings("rover", "guess");
        settings.mountpointEdit.setText("NEAR");
        settings.rootView.findViewById(R.id.ntrip_test_button).performClick();
        String unauthorized = app.getString(R.string.ntrip_err_unauthorized);
        GpsTestSupport.waitFor(30000, () -> unauthorized.equals(settings.testResultView.getText().toString()));

        settings.getActivity().findViewById(R.id.confirmButton).performClick();

        // While driving, the navigation screen shows the service's errors in a dialog.
        NewJobActivity newJob = Robolectric.buildActivity(NewJobActivity.class).setup().get();
        newJob.findViewById(R.id.newJobOkButton).performClick();
        navigation = Robolectric.buildActivity(NavigationActivity.class, shadowOf(newJob).getNextStartedActivity()).setup();
        startNtripService();
        GpsTestSupport.waitFor(30000, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog.CheckboxDialog);
        CustomDialog.CheckboxDialog dialog = (CustomDialog.CheckboxDialog) ShadowDialog.getLatestDialog();
        assertEquals(unauthorized, dialog.headerView.getText().toString());
    }
}
