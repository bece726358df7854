/*
 * LockedTask whose execute passes the stored zaaw and ResolutionResult to zaaw.zar; the
 * constructor forwards only the connector to the superclass.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zaaw;

public final class ApiTaskCallback extends LockedTask
{

  public final zaaw callbacks;
  public final ResolutionResult taskSource;

  public ApiTaskCallback(
    ApiClientHolder apiClientHolder, ApiClientConnector ApiClientConnector, zaaw api,
    ResolutionResult taskSource)
  {
    super(ApiClientConnector);
    this.callbacks = api;
    this.taskSource = taskSource;
  }

  @Override
  public final void execute()
  {
    zaaw.zar(callbacks, taskSource);
  }


}
