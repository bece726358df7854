/*
 * Runs one continuation step for a task. A cancelled task cancels the target obtained through
 * zzd.zzb. Otherwise the continuation from zzd.zza is applied to the task, and either its result
 * or the failure is set on that target.
 */
package unnamed;

import com.google.android.gms.tasks.zzd;

public final class TaskRunnable
            implements Runnable {
        public final zzd taskCompletionSource;
        public final TaskResult task;
        public TaskRunnable(zzd
                taskCompletionSource, TaskResult task) {
            this.taskCompletionSource = taskCompletionSource;
            this.task = task;
        }
        @Override
        public final void run() {
            // Cancellation is checked first, so the continuation never runs for a cancelled task.
            if (task.isCanceled()) {
                zzd.zzb(this.taskCompletionSource).setCanceled();
                return;
            }
            Object then;
            try {
                then = zzd.zza(this.taskCompletionSource).then(task);
            } catch (TaskExecutionException e) {
                // If the cause is an Exception, that cause is reported instead of the wrapper. A
                // null cause or an Error cause keeps the TaskExecutionException itself.
                if (e.getCause() instanceof Exception) {
                    zzd.zzb(this.taskCompletionSource).setException((Exception)
                            e.getCause());
                } else {
                    zzd.zzb(this.taskCompletionSource).setException(e);
                }
                return;
            } catch (Exception e) {
                zzd.zzb(this.taskCompletionSource).setException(e);
                return;
            }
            zzd.zzb(this.taskCompletionSource).setResult(then);
        }
    }
