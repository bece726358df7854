/*
 * Turns a stored status code and extras bundle into a ConnectionResult that it hands to the
 * subclass's onResult. For status 0, deliverResult returns early if isConnected is true. Otherwise
 * it calls BaseGmsClient.zzi with 1 and reports code 8. Any other status also calls zzi, then
 * reports that same code together with the "pendingIntent" parcelable from the extras.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.BaseGmsClient;

public abstract class ConnectionResultNotifier extends ApiCallbackProxy {

	public final int statusCode;
	public final Bundle extras;
	public final BaseGmsClient client2;

	public ConnectionResultNotifier(BaseGmsClient client, int statusCode, Bundle extras) {
		super(client, Boolean.TRUE);
		this.client2 = client;
		this.statusCode = statusCode;
		this.extras = extras;
	}

	@Override
	public final void deliverResult(Object obj) {
		ConnectionResult connectionResult;
		if (this.statusCode == 0) {
			if (isConnected()) {
				return;
			}
			BaseGmsClient.zzi(this.client2, 1, null);
			connectionResult = new ConnectionResult(8, null);
		} else {
			BaseGmsClient.zzi(this.client2, 1, null);
		
		PendingIntent pendingIntent = null;
		Bundle bundle = this.extras;
		if (bundle != null) {
			// A missing key or a null bundle both leave pendingIntent null.
			pendingIntent = (PendingIntent) bundle.getParcelable("pendingIntent");
		}
			connectionResult = new ConnectionResult(this.statusCode, pendingIntent);
		}
		onResult(connectionResult);
	}


	public abstract void onResult(ConnectionResult connectionResult);

	@Override
	public final void notifyFailure() {
	}

	public abstract boolean isConnected();

}
