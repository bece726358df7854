/*
 * Base for Play services clients that take an account and a scope set from ClientSettings. The two
 * shorter constructors fill in the supervisor and availability singletons and funnel into the full
 * one. The full constructor wraps the callbacks, passes clientSettings.h() on to the base class,
 * and then stores the account and the scopes returned by validateScopes. getScopes exposes those
 * scopes only while s() is true.
 */
package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class ScopedGmsClient<T extends IInterface> extends BaseGmsClient<T> implements Api.Client {

	public final Account account;
	public final Set<Scope> scopes;

	@Deprecated
	public ScopedGmsClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings, GoogleApiClient.b callbacks, GoogleApiClient.c failedListener) {
		// The casts fail at run time with ClassCastException if the legacy listeners do not
		// implement the newer interfaces.
		this(context, looper, serviceId, clientSettings, (ConnectionCallbacks) callbacks, (ConnectionFailedListener) failedListener);
	}

	public ScopedGmsClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
	    // checkNotNull makes this path reject null callbacks, while the full constructor accepts
	    // null and passes null to the base class.
	    this(context, looper, GmsClientSupervisor.getInstance(context), GoogleApiAvailability.getInstance(), serviceId, clientSettings, Preconditions.checkNotNull(connectionCallbacks), Preconditions.checkNotNull(connectionFailedListener));
	}

	public ScopedGmsClient(Context context, Looper looper, GmsClientSupervisor gmsClientSupervisor, GoogleApiAvailability googleApiAvailability, int serviceId, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
		// Adapters are built only for non-null listeners.
		super(context, looper, gmsClientSupervisor, googleApiAvailability, serviceId, connectionCallbacks == null ? null : new ConnectionCallbacksAdapter(connectionCallbacks), connectionFailedListener == null ? null : new OnConnectionFailedAdapter(connectionFailedListener), clientSettings.h());
		this.account = clientSettings.a();
		// The scope set from the client settings is checked and its implied set is then stored as
		// this client's scope set.
		Set<Scope> requestedScopes = clientSettings.c();
		// This runs the overridable implyScopes from the constructor, so an override executes
		// before the subclass's own fields are initialised.
		this.scopes = validateScopes(requestedScopes);
	}

	@Override
	public final Set<Scope> E() {
		return this.scopes;
	}

	public Set<Scope> implyScopes(Set<Scope> set) {
	    return set;
	}

	public final Set<Scope> validateScopes(Set<Scope> set) {
	    Set<Scope> implied = implyScopes(set);
	    for (Scope scope : implied) {
	        // Each implied scope must already be in the requested set. For example, a request for
	        // {A, B} may imply {A} but not {A, C}, which throws IllegalStateException.
	        if (!set.contains(scope)) {
	            throw new IllegalStateException("Expanding scopes is not permitted, use implied scopes instead");
	        }
	    }
	    return implied;
	}

	@Override
	public final Account getAccount() {
	    return this.account;
	}

	@Override
	public Set<Scope> getScopes() {
	    // When s() is false, an immutable empty set is returned instead of the stored scopes.
	    return s() ? this.scopes : Collections.emptySet();
	}

	@Override
	public final Executor getBindingExecutor() {
		return null;
	}

}
