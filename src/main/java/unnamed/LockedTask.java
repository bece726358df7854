/*
 * Runs the subclass's execute while holding the lock from zabi.zah, and only when zabi.zag returns
 * this task's owner.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zabi;

public abstract class LockedTask {
   public final ApiClientConnector owner;
    public LockedTask(ApiClientConnector owner) {
        this.owner = owner;
    }

    public abstract void execute();

    public final void executeIfOwner(zabi apiClient) {
        zabi.zah(apiClient).lock();
        try {
            if (zabi.zag(apiClient) == owner) {
                execute();
            }
        } finally {
            zabi.zah(apiClient).unlock();
        }
    }
}
