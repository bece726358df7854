package unnamed;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.zabe;

/**
 * Forwards the status of a sign-out request to the waiting result and
 * optionally disconnects the client afterwards.
 */
public final class SignOutResultCallback implements ResultListener {
    public final zabe apiManager;
    public final StatusResultHolder callback;
    public final boolean disconnectAfter;
	public final GoogleApiClient googleClient;
	
    public SignOutResultCallback(zabe apiManager, StatusResultHolder callback, boolean disconnectAfter, GoogleApiClient googleClient) {
        this.apiManager = apiManager;
        this.callback = callback;
        this.disconnectAfter = disconnectAfter;
        this.googleClient = googleClient;
    }

	/**
	 * The result must be a Status, or the cast fails. The storage call runs on both paths. And
	 * both branches hand the status to the callback, and they do so before any disconnect.
	 */
	@Override
	public final void onResult(Result result) {
		 Status status = (Status) result;
		 Storage.getInstance(zabe.zae(this.apiManager)).d();
         if (status.x() && apiManager.k()) {
        	 apiManager.e();        	         	 
        	 callback.setResult(status);
        	 if (disconnectAfter) {
        		googleClient.e();
        	 }
         } else { 
             callback.setResult(status);
             if (disconnectAfter) {
            	googleClient.e();
             }
         }
	}
}
