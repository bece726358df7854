package unnamed;

import hu.ralnovik.wireless.WirelessCallbackMessage;

/**
 * Receives the events of a wireless (WiFi or Bluetooth) link.
 */
public interface WirelessCallback {
    void onMessage(WirelessCallbackMessage message);
}
