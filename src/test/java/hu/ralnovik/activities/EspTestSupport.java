package hu.ralnovik.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import hu.ralnovik.application.BaseApplication;
import hu.ralnovik.usersettings.UserSettingsSingleton;
import hu.ralnovik.wireless.WirelessInterface;

import java.io.IOException;
import java.net.InetAddress;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standins.EspSectionControllerStandIn;

/** The ESP Wi-Fi section controller of the section control tests: stand-in, settings, Wi-Fi. */
final class EspTestSupport {

    private EspTestSupport() {
    }

    /** Starts the stand-in and points the controller address setting at it. */
    static EspSectionControllerStandIn startController(int sections, float version) throws IOException {
        EspSectionControllerStandIn controller = new EspSectionControllerStandIn(sections, version);
        UserSettingsSingleton.getInstance().setBscControllerAddress("127.0.0.1");
        UserSettingsSingleton.getInstance().setBscControllerPort(controller.getPort());
        return controller;
    }

    /** Starts the stand-in and links the app to it over the tablet's Wi-Fi, joined to "BSC". */
    static EspSectionControllerStandIn connectController(int sections) throws Exception {
        EspSectionControllerStandIn controller = startController(sections, 19.5f);
        joinedTo("BSC");
        Bundle wifi = new Bundle();
        wifi.putString("SSID", "BSC");
        wifi.putString("PASSWD", "12345678");
        BaseApplication.getBetterWifiInstance().connect(wifi);
        OptionsTestSupport.waitFor(() -> BaseApplication.getBetterWifiInstance().getStatus() == WirelessInterface.WirelessStatus.Connected);
        return controller;
    }

    /** The tablet's Wi-Fi (Robolectric's shadow) is joined to ssid. */
    static void joinedTo(String ssid) throws IOException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:01:00");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.0.2.10"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Android reports the join of ssid, as it does after the app's network request. */
    static void reportJoined(String ssid) throws IOException {
        joinedTo(ssid);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    static boolean networkRequested() {
        return !shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkCallbacks().isEmpty();
    }

    /** Closes the app's link first, so no reconnect outlives the test, then the stand-in. */
    static void stop(EspSectionControllerStandIn controller) {
        if (BaseApplication.getBetterWifiInstance() != null) {
            BaseApplication.getBetterWifiInstance().disconnect();
        }
        if (controller != null) {
            controller.close();
        }
    }
}
