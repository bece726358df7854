/*
 * Hands the callback to LockedTask and, when executed, calls c(1) on the stored zaaj client.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zaaj;

public final class ClientTask extends LockedTask {
    public final zaaj apiClient;

    public ClientTask(zaaj apiClient, ApiClientConnector callback) {
        super(callback);
        this.apiClient = apiClient;
    }

    @Override
    public final void execute() {
        this.apiClient.c(1);
    }
}
