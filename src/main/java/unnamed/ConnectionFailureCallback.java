/*
 * Result notifier bound to one BaseGmsClient. A delivered ConnectionResult either takes the
 * client's code-16 path or goes through n.a and then N, while isConnected passes
 * ConnectionResult.f to n.a and answers true.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

public final class ConnectionFailureCallback extends ConnectionResultNotifier {

   public final BaseGmsClient gmsClient;

   public ConnectionFailureCallback(BaseGmsClient baseImplementationGmsClient, int statusCode, Bundle resolveAccountResponse) {
      // The superclass always gets a null Bundle, whatever resolveAccountResponse holds.
      super(baseImplementationGmsClient, statusCode, (Bundle)null);
      this.gmsClient = baseImplementationGmsClient;
   }

   @Override
   public final void onResult(ConnectionResult result) {
      // When both checks pass, the result is not forwarded; zzk gets 16 instead.
      if(this.gmsClient.v() && BaseGmsClient.zzo(this.gmsClient)) {
         BaseGmsClient.zzk(this.gmsClient, 16);
         return;
      }

      this.gmsClient.n.a(result);
      this.gmsClient.N(result);
   }

   @Override
   public final boolean isConnected() {
      this.gmsClient.n.a(ConnectionResult.f);
      return true;
   }
}
