package unnamed;

/**
 * Receives the connection events that WifiConnectionHandler forwards.
 */
public interface WifiConnectionListener {
    void onConnected();

    void onDisconnected();

    void onModuleDisabled();

    void onMessageReceived(String message);
}
