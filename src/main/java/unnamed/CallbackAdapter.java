package unnamed;

/**
 * Forwards each event to the stored ResultCallback4, wrapping the event data in a new
 * ResultWrapper before calling onResult.
 */
public final class CallbackAdapter extends ResultStub {
    public final ResultCallback4 callback;
    public CallbackAdapter(
            ProjectionOwner releasable,
            ResultCallback4 callback) {
        this.callback = callback;
    }
    @Override
    public final void onEvent(ResultCallback2 data) {
        this.callback.onResult(new
                ResultWrapper(data));
    }
}
