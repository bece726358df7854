/*
 * Runs one task on the current thread: it passes the task to b() on the object from
 * zada.zaa(owner) and posts the value returned to zada.zab(owner) as message 0, or a
 * RuntimeException as message 1, then always does cleanup.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.zada;
import com.google.android.gms.common.internal.Preconditions;

public final class ApiTaskRunnable implements Runnable {
   public final zada owner;
   public final Result task;

   public ApiTaskRunnable(final zada owner, final Result task) {
      this.owner = owner;
      this.task = task;
   }

   @Override
   public final void run() {
      try {
         try {
            // Set only while b() runs; the finally block clears it even when b() throws.
            BasePendingResult.o.set(true);
            // A null from zada.zaa makes checkNotNull throw NullPointerException, which the catch
            // below posts as message 1.
            final ApiCallArg result = Preconditions.checkNotNull(zada.zaa(owner)).b(task);
            zada.zab(owner).sendMessage(zada.zab(owner).obtainMessage(0, result));
         } catch (final RuntimeException ex) {
            zada.zab(owner).sendMessage(zada.zab(owner).obtainMessage(1, ex));
         }
      } finally {
         BasePendingResult.o.set(false);
         zada.zaf(owner, task);
         // This lookup can yield null, and then j() is skipped.
         final GoogleApiClient client = (GoogleApiClient) zada.zae(owner).get();
         if (client != null) {
            client.j(owner);
         }
      }
   }
}
