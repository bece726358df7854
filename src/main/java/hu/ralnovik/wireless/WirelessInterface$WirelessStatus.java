package hu.ralnovik.wireless;

/**
 * BetterWifi sets Connected after its socket opens, and Disconnected whenever the link ends or
 * fails.
 */
public enum WirelessInterface$WirelessStatus {
    Connecting,
    Connected,
    Disconnected
}
