package app.auth;

import android.app.Application;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.viewmodel.e_2;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.PhoneAuthCredential;

import credentials.AuthOperations;

import state.ResultState;

import tasks.FailureHandler;
import tasks.SuccessHandler;

public class PhoneSignInHandler extends e_2 {
  public PhoneSignInHandler(Application application) {
    super(application);
  }
  public void signInWithPhone(final PhoneAuthCredential credential, final IdpResponse response) {
    // A response failing v() is reported through s and stops here. This check comes before the
    // provider check, so a failed non-phone response is reported rather than thrown.
    if (!response.v()) { s(ResultState.failure(response.j())); return; }
    // A non-phone response is a calling error and is thrown, not reported through s.
    if (!response.o().equals("phone")) throw new IllegalStateException("This handler cannot be used without a phone response.");
    // Loading is set before the asynchronous sign-in, so observers see it before any result.
    s(ResultState.loading());
    AuthOperations.getInstance()
        .signInWithCredential(l(), g(), credential)
        .addSuccessHandler(new SuccessHandler<AuthResult>() {
          @Override public void onSuccess(AuthResult authResult) { r(response, authResult); }
        })
        .addFailureHandler(new FailureHandler() {
          @Override public void onFailure(Exception e) {
            // A collision is not treated as a failure: the updated credential is passed to q
            // instead.
            if (e instanceof FirebaseAuthUserCollisionException) {
              q(((FirebaseAuthUserCollisionException) e).getUpdatedCredential());
            } else { s(ResultState.failure(e));
            }
          }
        });
  }
}
