package unnamed;

/**
 * Extra names of the result intents.
 */
public class IntentExtras {

    /** The MAC address of the device chosen in a device list. */
    public static final String DEVICE_ADDRESS = "DEVICE_ADDRESS";
}
