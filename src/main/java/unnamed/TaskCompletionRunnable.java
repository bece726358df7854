/*
 * Runnable that, while holding the lock object from zzl.zzb, passes the TaskResult's value to d on
 * whatever zzl.zza returns, doing nothing when that is null.
 */
package unnamed;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.zzl;

public final class TaskCompletionRunnable implements Runnable {
    public final zzl taskSource;

    public final TaskResult result;

    public TaskCompletionRunnable(zzl taskCompletionSource, TaskResult taskResult) {
        taskSource = taskCompletionSource;
        result = taskResult;
    }

    @Override
    public final void run() {
        synchronized (zzl.zzb(taskSource)) {
            if (zzl.zza(taskSource) != null) {
                // checkNotNull throws if the result value is null, and does so while the lock is
                // still held.
                zzl.zza(taskSource).d(Preconditions.checkNotNull(result.getValue()));
            }
        }
    }
}
