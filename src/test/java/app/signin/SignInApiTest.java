/*
 * Checks SignInApi's profile and email scope URIs, that SignInOptions.DEFAULT equals options built
 * from all-false and all-null arguments, and that clientBuilder creates a SignInClientImpl from
 * default client settings. The connection callbacks do nothing, because only the type of the built
 * client is checked. Together these confirm that the scopes, default options and client factory
 * hold the values and types the sign-in code expects.
 */
package app.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignInApiTest {
    @Test
    public void scopesAndClientFactory() {
        assertEquals("profile", SignInApi.PROFILE_SCOPE.getScopeUri());
        assertEquals("email", SignInApi.EMAIL_SCOPE.getScopeUri());
        // Value equality shows DEFAULT holds exactly these ten arguments, with every flag off and
        // every field null.
        assertEquals(SignInOptions.DEFAULT, new SignInOptions(false, false, null, false, null, null, false, null, null, null));
        Context context = RuntimeEnvironment.getApplication();
        GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override public void onConnected(Bundle bundle) { }
            @Override public void onConnectionSuspended(int cause) { }
        };
        GoogleApiClient.OnConnectionFailedListener failures = result -> { };
        // The options here are the same DEFAULT checked just above.
        Object client = SignInApi.clientBuilder.buildClient(context, Looper.getMainLooper(),
                ClientSettings.createDefault(context), SignInOptions.DEFAULT, callbacks, failures);
        assertTrue(client instanceof SignInClientImpl);
    }
}
