/*
 * Carries one event from the wireless layer to its listeners: a TYPE naming the event and an
 * untyped payload, which BetterWifi fills with a received message or error text, otherwise null.
 */
package hu.ralnovik.wireless;

public class WirelessCallbackMessage
{
    public enum TYPE {
        CONNECTING,
        CONNECTED,
        RECEIVE,
        INIT,
        BYTE_RECEIVED,
        CONNECTION_ERROR,
        NEW_CONNECTION,
        DISCONNECTED,
        RESTART,
        CONNECTING_ENDED,
        CONNECTION_LOST,
        MODULE_DISABLED
    }

    public TYPE type;
    public Object payload;

    public WirelessCallbackMessage(TYPE type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
