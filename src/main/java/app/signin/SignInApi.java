/*
 * Static registry of sign-in API descriptors for Google Play services, plus the profile and email
 * scopes. Each Api joins a name, a client builder and a client key. The public and internal
 * variants have separate keys, so their clients are looked up apart.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.signin.internal.SignInClientImpl;

public final class SignInApi {
    public static final Api.ClientKey<SignInClientImpl> clientKey = new Api.ClientKey<>();

    public static final Api.ClientKey<SignInClientImpl> internalClientKey = new Api.ClientKey<>();

    public static final Api.AbstractClientBuilder<SignInClientImpl, SignInOptions> clientBuilder = new SignInClientFactory();

    static final Api.AbstractClientBuilder<SignInClientImpl, InternalOptions> internalClientBuilder = new InternalClientFactory();

    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");

    public static final Api<SignInOptions> API = new Api<>("SignIn.API", SignInApi.clientBuilder, SignInApi.clientKey);

    public static final Api<InternalOptions> INTERNAL_API = new Api<>("SignIn.INTERNAL_API", SignInApi.internalClientBuilder, SignInApi.internalClientKey);
}
