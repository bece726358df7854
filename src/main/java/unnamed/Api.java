/*
 * Describes one client API by a name, a ClientBuilder that makes its Client and a ClientKey for
 * that client type. The constructor's shared type parameter C ties the builder and the key to the
 * same Client class. ApiOptions subtypes carry per-API options such as an Account or a
 * GoogleSignInAccount. The Client interface declares the connection lifecycle, service binding,
 * scope and account handling that a built client must provide. A ClientBuilder can build a client
 * only once a subclass overrides buildClient.
 */
package unnamed;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.common.internal.Preconditions;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Api<O extends Api.ApiOptions> {

    public final ClientBuilder<?, O> clientBuilder;

    public final ClientKey<?> clientKey;

    public final String apiName;

    /**
     * Returns the same object as getClientBuilder, typed as its base class.
     */
    public final BaseClientBuilder<?, O> getBuilder() {return clientBuilder;}

    public final String getName() {return apiName;}

    public final ClientBuilder<?, O> getClientBuilder() {return clientBuilder;}

    /**
     * Returns the stored ClientKey typed as its AnyClientKey supertype.
     */
    public final AnyClientKey<?> getClientKey() {return clientKey;}

    public <C extends Client> Api(String apiName, ClientBuilder<C, O> clientBuilder, ClientKey<C> clientKey) {
        // A null builder or key makes construction fail with the given message; apiName is not
        // checked and may be null.
        Preconditions.checkNotNull(clientBuilder, "Cannot construct an Api with a null ClientBuilder");
        Preconditions.checkNotNull(clientKey, "Cannot construct an Api with a null ClientKey");

        this.apiName = apiName;
        this.clientBuilder = clientBuilder;
        this.clientKey = clientKey;
    }

    public interface ApiOptions {

        /**
         * Option type for APIs that take no options; it carries no state.
         */
        public static final class NoOptions implements ApiOptions {

        }

        public interface HasGoogleSignInAccountOptions extends ApiOptions {

            GoogleSignInAccount getGoogleSignInAccount();

        }

        public interface HasAccountOptions extends ApiOptions {

            Account getAccount();

        }

    }

    public static abstract class BaseClientBuilder<T extends AnyClient, O> {

        public int getPriority() {
            // Default used when a subclass does not override it; Integer.MAX_VALUE is the largest
            // int.
            return Integer.MAX_VALUE;
        }

    }

    public static abstract class ClientBuilder<T extends Client, O> extends BaseClientBuilder<T, O> {

        @Deprecated
        public T buildClientLegacy(Context context, Looper looper, ClientSettings clientSettings, O options, GoogleApiClient.b connectionCallbacks, GoogleApiClient.c connectionFailedListener) {
            // Forwards to buildClient, so overriding buildClient also serves this older entry
            // point.
            return this.buildClient(context, looper, clientSettings, options, connectionCallbacks, connectionFailedListener);
        }

        public T buildClient(Context context, Looper looper, ClientSettings clientSettings, O options, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
            // Subclasses must override this, because the base version always throws.
            throw new UnsupportedOperationException("buildClient must be implemented");
        }

    }

    /**
     * Final key type restricted to Client types; the Api constructor requires one matching its
     * builder.
     */
    public static final class ClientKey<C extends Client> extends AnyClientKey<C> {

    }

    public static class AnyClientKey<C extends AnyClient> {
    }

    public interface AnyClient {

    }

    public interface Client extends AnyClient {

        void connect(BaseGmsClient.e baseGmsClientE);

        void disconnect();

        boolean isConnected();

        Intent getServiceIntent();

        String getEndpointPackageName();

        String getStartServiceAction();

        void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

        boolean requiresSignIn();

        void checkAvailability(BaseGmsClient.c baseGmsClientC);

        ApiFeature[] getFeatures();

        boolean requiresGooglePlayServices();

        void setEndpoint(String endpoint);

        int getMinApkVersion();

        boolean providesAccount();

        boolean requiresAccount();

        void setAccountAccessor(IAccountAccessor iAccountAccessor, Set<Scope> scopes);

        Set<Scope> getScopes();
    }
}
