/*
 * Checks the rules of the section-controller link in four tests. The first covers how
 * BSCMessageParser splits an incoming byte stream into messages. The second covers how
 * ProtocolHandler.getSystemProtocol picks a protocol number from the variant, firmware threshold
 * and GPS source. The third checks that Wi-Fi text settings produce no frames on the receiver
 * link. The fourth checks the order and format of the text commands a connected controller
 * receives. The tests set shared static state directly, such as the singletons and
 * ProtocolHandler.sending.
 */
package hu.ralnovik.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import hu.ralnovik.ProtocolHandler;
import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.compoundcontrols.sectioncontrol.BSCConfigurationSingleton;
import hu.ralnovik.espwifi.BSCMessageParser;
import hu.ralnovik.espwifi.BSCVariants;
import hu.ralnovik.gpssource.GpsSources;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.wireless.WirelessInterface;
import hu.ralnovik.wireless.implementation.BetterWifi;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standins.EspSectionControllerStandIn;

/** The frame rules of the section controller link. */
@RunWith(RobolectricTestRunner.class)
public class SectionControlProtocolTest extends FreshAppTest {

    EspSectionControllerStandIn controller;

    @After
    public void tearDown() {
        EspTestSupport.stop(controller);
    }

    @Test
    public void parserEmitsEachMessageOnceItsEndIsSeen() {
        // a message is complete when a line end or the next message's marker follows it
        assertEquals(Collections.emptyList(), BSCMessageParser.parse("SVS1,01"));
        // The buffered "SVS1,01" plus "10" becomes one message, closed by the CRLF; "PSV,02" is
        // then buffered in turn.
        assertEquals(Collections.singletonList("SVS1,0110"), BSCMessageParser.parse("10\r\nPSV,02"));
        // One call can emit two messages: "PSV,02" plus "50" is closed by the next marker "FSV",
        // and "FSV,1234" is closed by the CRLF.
        assertEquals(Arrays.asList("PSV,0250", "FSV,1234"), BSCMessageParser.parse("50FSV,1234\r\n"));
        assertEquals(Collections.singletonList("VER19.5"), BSCMessageParser.parse("VER19.5\r\n"));
    }

    @Test
    public void protocolFollowsGpsSourceVariantAndFirmware() {
        BSCConfigurationSingleton config = BSCConfigurationSingleton.getInstance();
        // Traced here: BSC at 19.5 gives protocol 1 and at 20 gives 2, and FLUXX gives 5.
        config.setVariants(BSCVariants.BSC);
        config.setThreshold(19.5f);
        assertEquals(1, ProtocolHandler.getSystemProtocol());
        config.setThreshold(20f);
        assertEquals(2, ProtocolHandler.getSystemProtocol());
        config.setVariants(BSCVariants.FLUXX);
        assertEquals(5, ProtocolHandler.getSystemProtocol());

        // the Bluetooth sources (this build forces the gyroscope source unless this flag is off)
        UserSettingsSingleton.getInstance().useGyroscopeGps = false;
        // The variant stays FLUXX from here on. With the node source, a threshold of 20 gives 4
        // and 19.5 gives 3, while the pico source at 19.5 gives 4.
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MG_NODE_GPS_SOURCE.getCode());
        assertEquals(4, ProtocolHandler.getSystemProtocol());
        config.setThreshold(19.5f);
        assertEquals(3, ProtocolHandler.getSystemProtocol());
        UserSettingsSingleton.getInstance().setGpsSource(GpsSources.LOCATION_MG_PICO_GPS_SOURCE.getCode());
        assertEquals(4, ProtocolHandler.getSystemProtocol());
    }

    @Test
    public void wifiTextSettingsAreNotSentAgainOnTheReceiverLink() {
        // Protocol 1 is the number the mapping above gives a BSC below firmware 20; none of the
        // three settings may add a frame to the recorded receiver-link list.
        List<String> frames = GpsTestSupport.recordLinkFrames();
        ProtocolHandler wifiText = new ProtocolHandler(1);
        wifiText.sendSsm(1);
        wifiText.sendSmp(2.5f);
        wifiText.sendInv(0, 0, 1);
        assertEquals(Collections.emptyList(), frames);
    }

    @Test
    public void textFramesReachTheControllerAndSectionCommandsWaitForItsStatus() throws Exception {
        controller = EspTestSupport.startController(4, 19.5f);
        EspTestSupport.joinedTo("BSC");
        // The BetterWifi connection has to reach Connected before any text frame has a link to go
        // out on.
        BetterWifi wifi = BaseApplication.getBetterWifiInstance();
        Bundle network = new Bundle();
        network.putString("SSID", "BSC");
        network.putString("PASSWD", "12345678");
        wifi.connect(network);
        OptionsTestSupport.waitFor(() -> wifi.getStatus() == WirelessInterface.WirelessStatus.Connected);
        ProtocolHandler wifiText = new ProtocolHandler(1);

        // until the controller's status is seen, master and section commands are held back;
        // targets go out in hundredths, four digits at least
        wifiText.sendRms(1);
        // Targets go out in hundredths, padded to four digits: 0.5 becomes 50, sent as "SFV0050".
        // Likewise 12.345 appears as "SPV1234".
        wifiText.sendTar(0.5);
        OptionsTestSupport.waitFor(() -> controller.getCommands().contains("SFV0050"));
        wifiText.sendTap(12.345);
        OptionsTestSupport.waitFor(() -> controller.getCommands().contains("SPV1234"));
        assertFalse(controller.isMasterOn());

        // Setting the flag directly, instead of waiting for a status message, is what releases
        // master and section commands from here on.
        ProtocolHandler.sending = true;
        wifiText.sendMss(4, "1010");
        OptionsTestSupport.waitFor(() -> "1010".equals(controller.getSections()));
        // Section 2, padded to two digits, is switched on, so the pattern "1010" becomes "1110".
        wifiText.sendRss(2, 1);
        OptionsTestSupport.waitFor(() -> "1110".equals(controller.getSections()));
        wifiText.sendRms(1);
        OptionsTestSupport.waitFor(controller::isMasterOn);
        // The exact list proves the held-back first RMS1 was dropped rather than queued, and that
        // commands arrive in send order.
        assertEquals(Arrays.asList("SFV0050", "SPV1234", "MSS4,1010", "RSS02,1", "RMS1"), controller.getCommands());
        assertTrue(controller.getConnectionCount() >= 1);
    }
}
