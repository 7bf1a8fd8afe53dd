/*
 * Checks how the phone sign-in handler turns a credential and an IdpResponse into the Resource it
 * publishes as its operation. Each case gets a new handler from handler(), with flow parameters
 * and a FirebaseAuth whose signInWithCredential returns a task chosen through auth(). After a
 * sign-in, the main looper is idled so the task's callbacks run before the operation is read. The
 * cases are a failed input response, another provider's response, success, an account collision
 * and any other sign-in failure.
 */
package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.FirebaseAuthAnonymousUpgradeException;
import com.firebase.ui.auth.FirebaseUiException;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FlowParameters;
import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.data.model.State;
import com.firebase.ui.auth.data.model.User;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.PhoneAuthCredential;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignInHandlerTest {
    /**
     * A successful response from the phone provider, reused by each sign-in case.
     */
    private final IdpResponse phone = new IdpResponse.Builder(new User.Builder("phone", null).setPhoneNumber("+15550100").build()).build();

    @Test
    public void failedOrForeignResponsesStopBeforeSignIn() {
        PhoneSignInHandler handler = handler(new FirebaseAuth());
        FirebaseUiException error = new FirebaseUiException(ErrorCodes.UNKNOWN_ERROR);
        // The response already carries an error, so the handler publishes that same exception at
        // once, and nothing needs to be idled before the check.
        handler.signInWithPhone(new PhoneAuthCredential(), IdpResponse.from(error));
        assertSame(error, handler.getOperation().getValue().getException());
        try {
            // A response from any other provider is rejected with IllegalStateException.
            handler.signInWithPhone(new PhoneAuthCredential(), new IdpResponse.Builder(new User.Builder("google.com", "a@example.org").build()).build());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void signInOutcomesReachTheOperation() {
        // AuthResult and its additional user info are built as lambdas. The inner one returns
        // true, which must appear as isNewUser on the published response.
        AuthResult result = () -> () -> true;
        PhoneSignInHandler handler = handler(auth(Tasks.forResult(result)));
        handler.signInWithPhone(new PhoneAuthCredential(), phone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.SUCCESS, handler.getOperation().getValue().getState());
        assertTrue(handler.getOperation().getValue().getValue().isNewUser());

        AuthCredential updated = new PhoneAuthCredential();
        // A collision carries the credential to link with. The handler must wrap it in an
        // anonymous-upgrade exception whose response keeps that same credential object.
        handler = handler(auth(Tasks.forException(new FirebaseAuthUserCollisionException("taken", updated))));
        handler.signInWithPhone(new PhoneAuthCredential(), phone);
        shadowOf(Looper.getMainLooper()).idle();
        Exception merge = handler.getOperation().getValue().getException();
        assertTrue(merge instanceof FirebaseAuthAnonymousUpgradeException);
        assertSame(updated, ((FirebaseAuthAnonymousUpgradeException) merge).getResponse().getCredentialForLinking());

        // The stand-in has no service behind it, so its sign-in fails as any other error would.
        handler = handler(new FirebaseAuth());
        handler.signInWithPhone(new PhoneAuthCredential(), phone);
        shadowOf(Looper.getMainLooper()).idle();
        Resource<IdpResponse> failure = handler.getOperation().getValue();
        assertEquals(State.FAILURE, failure.getState());
        // Other sign-in errors pass through unchanged in a FAILURE resource; the check here is on
        // the exception's type.
        assertTrue(failure.getException() instanceof IllegalStateException);
    }

    private static PhoneSignInHandler handler(FirebaseAuth auth) {
        PhoneSignInHandler handler = new PhoneSignInHandler(RuntimeEnvironment.getApplication());
        // Flow parameters with an empty provider list and every other option null, zero or false.
        FlowParameters params = new FlowParameters("app", Collections.emptyList(), null, 0, 0, null, null,
                false, false, false, false, false, null, null, null);
        // The last argument is null, so only the flow parameters and auth are supplied.
        handler.initializeForTesting(params, auth, null);
        return handler;
    }

    private static FirebaseAuth auth(Task<AuthResult> outcome) {
        // Overrides only signInWithCredential, so every sign-in gets back the given task as it is.
        return new FirebaseAuth() {
            @Override
            public Task<AuthResult> signInWithCredential(AuthCredential credential) {
                return outcome;
            }
        };
    }
}
