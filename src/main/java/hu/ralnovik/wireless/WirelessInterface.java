/*
 * Holds a nested enum of three connection states: Connecting, Connected and Disconnected.
 */
package hu.ralnovik.wireless;

public interface WirelessInterface {

    enum WirelessStatus {
        Connecting,
        Connected,
        Disconnected
    }
}
