/*
 * Builds, once in the static initializer, the client keys and client builders for the public and
 * internal sign-in APIs, plus the public Api named SignIn.API that ties the public builder to its
 * key.
 */
package unnamed;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class SignInApi {
    public static final Api.ClientKey<SignInClientImpl> internalSignInClientKey;
    public static final Api.ClientKey<SignInClientImpl> signInClientKey;

    public static final Api.AbstractClientBuilder<SignInClientImpl, InternalSignInOptions> internalSignInClientBuilder;
    public static final Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> signInClientBuilder;

    public static final Api<SignInOptions> signInApi;

    static {
        // Keys and builders are assigned before the Api that takes them; moving the Api line
        // earlier would pass null fields to its constructor.
        signInClientKey = new Api.ClientKey<>();
        internalSignInClientKey = new Api.ClientKey<>();
        signInClientBuilder = new SignInClientBuilder();
        internalSignInClientBuilder = new InternalSignInClientBuilder();
        new Scope("profile");
        new Scope("email");
        signInApi = new Api<>("SignIn.API", signInClientBuilder, signInClientKey);
        new Api<>("SignIn.INTERNAL_API", internalSignInClientBuilder, internalSignInClientKey);
    }
}
