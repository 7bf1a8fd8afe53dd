/*
 * Contract for a Play services client that adds handling of a sign-in result and saving a default
 * account to connect and disconnect.
 */
package app.signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.signin.internal.zae;

public abstract interface SignInClient
        extends Api.Client
{
    public abstract void connect();

    public abstract void handleSignInResult(zae signinresult);

    public abstract void saveDefaultAccount(IAccountAccessor account, boolean flag);

    public abstract void disconnect();
}
