package unnamed;

/**
 * A RateMessageListener that takes the pressure message as onSegmentationA and the flow message as
 * onSegmentationB.
 */
public interface SegmentationListener extends RateMessageListener {
    void onSegmentationA(String message, boolean forceSend);

    void onSegmentationB(String message, boolean forceSend);

    @Override
    default void onPressureMessage(String message, boolean forceSend) {
        onSegmentationA(message, forceSend);
    }

    @Override
    default void onFlowMessage(String message, boolean forceSend) {
        onSegmentationB(message, forceSend);
    }
}
