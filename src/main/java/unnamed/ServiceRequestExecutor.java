package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Passes the item list to the client's service and completes the task.
 */
public final class ServiceRequestExecutor implements PairConsumer {
    public final ItemList callback;

    public ServiceRequestExecutor(ItemList callback) {
        this.callback = callback;
    }

    /**
     * target must be a TelemetryClient2 and completion a TaskCompletionSource, or the casts throw
     * ClassCastException. completion is reached only if submitItemList returns without throwing.
     */
    @Override
    public final void execute(Object target, Object completion) {
        ItemList callback = this.callback;

        // Reads the API id; the value is not used.
        int apiId = ItemListApi.API_ID;
        ((ItemListService) ((TelemetryClient2) target).F()).submitItemList(callback);
        ((TaskCompletionSource) completion).c(null);
    }
}
