package unnamed;

/**
 * A WifiConnectionListener that takes received text as onMessage, a disabled Wi-Fi module as
 * onSettingsRequired and a lost connection as onConnectionBroken.
 */
public interface WifiMessageCallback extends WifiConnectionListener {
    void onMessage(String message);

    void onSettingsRequired();

    void onConnectionBroken();

    @Override
    default void onMessageReceived(String message) {
        onMessage(message);
    }

    @Override
    default void onModuleDisabled() {
        onSettingsRequired();
    }

    @Override
    default void onDisconnected() {
        onConnectionBroken();
    }
}
