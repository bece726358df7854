/*
 * Bridges a status callback into a task source. If status.x() is true, the pending result is
 * awaited with a zero timeout, converted through resultConverter.a and passed to taskSource.c.
 * Otherwise the exception built by ApiExceptionUtil.fromStatus is passed to taskSource.b.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.TimeUnit;

public final class PendingResultCallback implements ApiCallArg.StatusListener {
  public final PendingResultUtil.a resultConverter;
  public final ApiCallArg pendingResult;
  public final TaskCompletionSource taskSource;

  /**
   * The statusConverter argument is accepted but not stored.
   */
  public PendingResultCallback(ApiCallArg pendingResult, TaskCompletionSource taskSource,
      PendingResultUtil.a resultConverter, StatusConverter statusConverter) {
    this.pendingResult = pendingResult;
    this.taskSource = taskSource;
    this.resultConverter = resultConverter;
  }

  @Override
  public final void onResult(Status status) {
    if (status.x()) {
      taskSource.c(resultConverter.a(pendingResult.await(0L, TimeUnit.MILLISECONDS)));
    } else {
      taskSource.b(ApiExceptionUtil.fromStatus(status));
    }
  }
}
