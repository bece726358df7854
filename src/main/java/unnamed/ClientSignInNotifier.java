/*
 * Lock-guarded task whose execute method hands the stored callback a ConnectionResult with status
 * code 16 and a null pending intent. The superclass receives the connector given to the
 * constructor.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

import javax.annotation.concurrent.GuardedBy;

public final class ClientSignInNotifier extends LockedTask {
   public final BaseGmsClient.c callback;

   public ClientSignInNotifier(ClientConnectTask connectTask, ApiClientConnector baseImplementationGmsClient, BaseGmsClient.c callback) {
      super(baseImplementationGmsClient);
      this.callback = callback;
   }

   @Override
   @GuardedBy("mLock")
   public final void execute() {
      this.callback.a(new ConnectionResult(16, null));
   }
}
