/*
 * Wraps the client in a SubmitTask, passes that task to the client's g method and returns the
 * result.
 */
package unnamed;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class GoogleApiCaller {
  public final ApiCallArg<Status> submit(GoogleApiClient googleApiClient) {
    return googleApiClient.g(new SubmitTask(this, googleApiClient));
  }
}
