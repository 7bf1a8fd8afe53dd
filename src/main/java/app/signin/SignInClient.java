package app.signin;

import app.signin.internal.SignInResult;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.h_2;

public abstract interface SignInClient
        extends Api.Client
{
    public abstract void connect();

    public abstract void handleSignInResult(SignInResult signinresult);

    public abstract void saveDefaultAccount(h_2 account, boolean flag);

    public abstract void disconnect();
}
