/*
 * Connection callback handler for a Google API client in which every method throws a
 * NullPointerException through throw null, so none of them returns normally or records anything.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class ConnectionCallbacksHandler implements Handler.Callback {
   public final void retryConnection() {
      throw null;
   }

   public final void onConnected(Bundle connectionHint) {
      throw null;
   }

   public final void onConnectionSuspended(int cause) {
      throw null;
   }

   public final void onConnectionFailed(ConnectionResult result) {
      throw null;
   }

   public final void registerCallbacks(GoogleApiClient.c listener) {
      throw null;
   }

   /**
    * Any message that Handler dispatches here also gets the exception instead of a true or false
    * answer.
    */
   @Override
   public final boolean handleMessage(Message message) {
      throw null;
   }

}
