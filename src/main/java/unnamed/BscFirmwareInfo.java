package unnamed;

/**
 * The oldest section controller firmware the app works with without asking for an update. 20 is
 * the first version that speaks the newer protocol (see ProtocolHandler.getSystemProtocol).
 */
public class BscFirmwareInfo {
    public static final float minimumVersion = 20f;
}
