/*
 * Connection-failure listener that passes each failed ConnectionResult, tagged with clientId, to
 * resolutionManager.n. The public fields must be set before s is called, or the final call has no
 * target.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.zak;

public final class ConnectionFailureHandler implements GoogleApiClient.c {
   public GoogleApiClient client;
   public int clientId;
   public GoogleApiClient.c connectionCallbacks;
   public zak resolutionManager;

   @Override
   public final void s(ConnectionResult result) {
      String resultText = String.valueOf(result);
      String.valueOf(resultText).length();
      "beginFailureResolution for ".concat(String.valueOf(resultText));
      this.resolutionManager.n(result, this.clientId);
   }
}
