/*
 * When run, builds a message from the class name of what zabq.zae returns for the owner's
 * apiManager, followed by " disconnecting because it was signed out.", and passes it to that
 * object's h.
 */
package unnamed;

import com.google.android.gms.common.api.internal.zabq;

public final class SignOutRunnable implements Runnable {
	public final ConnectionCallbackAdapter owner;

	public SignOutRunnable(ConnectionCallbackAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		zabq apiManager = owner.apiManager;
		zabq.zae(apiManager).h(String.valueOf(zabq.zae(apiManager).getClass().getName()).concat(" disconnecting because it was signed out."));
	}
}
