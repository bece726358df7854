/*
 * A pending result built around a value that is already known; f() returns the stored result
 * whatever Status it is given.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class FinishedResult<R extends Result> extends BasePendingResult<R> {
   public final R result;

   public FinishedResult(final GoogleApiClient client, final R result) {
      super(client);
      this.result = result;
   }

   @Override
   public final R f(final Status status) {
      return result;
   }
}
