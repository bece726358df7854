package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Base class for operations that process a request and
 * complete a Task.
 *
 */
public abstract class TaskOperation<A extends ClientApi.AnyClient, L> {

  /**
   * Executes the request.
   *
   * @param client the client on which the request is executed.
   * @param taskCompletionSource the source of the Task that will be completed after processing
   *                             this request.
   */
  public abstract void execute(A client, TaskCompletionSource<Boolean> taskCompletionSource);

}
