package unnamed;

/**
 * Receives the pressure (SPV) and flow (SFV) set messages a rate handler builds. forceSend is
 * true after a large jump of the value.
 */
public interface RateMessageListener {
    void onPressureMessage(String message, boolean forceSend);

    void onFlowMessage(String message, boolean forceSend);
}
