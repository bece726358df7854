/*
 * Binder interface through which a remote side delivers a CallbackPayload result.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteCallback extends IInterface {

  void notifyResult(CallbackPayload result);


}
