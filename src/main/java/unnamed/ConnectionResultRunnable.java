/*
 * Delivers a connection result to the client that GoogleApiManager holds under the owner's key,
 * and does nothing if no client is registered there. If the result's x() is true, zac is called
 * with true, and then either zad runs or a service request goes to zaa(), depending on s(). Any
 * other result is passed unchanged to the client's A.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.api.internal.zabq;
import com.google.android.gms.common.api.internal.zabu;

public final class ConnectionResultRunnable implements Runnable {
   public final ConnectionResult result;
   public final zabu owner;

   public ConnectionResultRunnable(zabu owner, ConnectionResult result) {
      this.owner = owner;
      this.result = result;
   }

   @Override
   public final void run() {
      zabq client = (zabq)GoogleApiManager.zat(this.owner.f).get(zabu.zab(this.owner));
      if (client != null) {
         ConnectionResult result = this.result;
         if (result.x()) {
            zabu.zac(this.owner, true);
            if (zabu.zaa(this.owner).s()) {
               zabu.zad(this.owner);
            } else {
               try {
                  // A SecurityException is not rethrown: h receives a failure text, and the client
                  // is given a new ConnectionResult with code 10 in place of the successful one.
                  zabu.zaa(this.owner).f(null, zabu.zaa(this.owner).e());
               } catch (SecurityException e) {
                  zabu.zaa(this.owner).h("Failed to get service from broker.");
                  client.A(new ConnectionResult(10), null);
               }
            }

         } else {
            client.A(this.result, null);
         }
      }
   }
}
