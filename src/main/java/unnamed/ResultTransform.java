/*
 * Converts one result type into an ApiCallArg of another; translateStatus returns the status
 * unchanged unless overridden.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public abstract class ResultTransform<R extends Result, S extends Result> {
   public abstract ApiCallArg<S> transform(R result);

   public Status translateStatus(Status status) {
      return status;
   }
}
