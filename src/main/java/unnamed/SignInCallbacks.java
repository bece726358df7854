/*
 * Receives the outcome of a sign-in: a ConnectionResult on failure, or an account accessor with a
 * set of Scope values on success.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

public abstract interface SignInCallbacks {

    public abstract void onSignInFailed(ConnectionResult result);

    public abstract void onSignInSucceeded(IAccountAccessor accountAccessor, Set<Scope> scopes);
}
