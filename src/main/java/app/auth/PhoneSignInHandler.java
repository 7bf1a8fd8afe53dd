package app.auth;

import android.app.Application;

import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.Resource;
import com.firebase.ui.auth.util.data.AuthOperationManager;
import com.firebase.ui.auth.viewmodel.SignInViewModelBase;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.PhoneAuthCredential;

public class PhoneSignInHandler extends SignInViewModelBase {
  public PhoneSignInHandler(Application application) {
    super(application);
  }
  public void signInWithPhone(final PhoneAuthCredential credential, final IdpResponse response) {
    // A failed response is reported through setResult and stops here. This check comes before the
    // provider check, so a failed non-phone response is reported rather than thrown.
    if (!response.isSuccessful()) { setResult(Resource.forFailure(response.getError())); return; }
    // A non-phone response is a calling error and is thrown, not reported through setResult.
    if (!response.getProviderType().equals("phone")) throw new IllegalStateException("This handler cannot be used without a phone response.");
    // Loading is set before the asynchronous sign-in, so observers see it before any result.
    setResult(Resource.forLoading());
    AuthOperationManager.getInstance()
        .signInAndLinkWithCredential(getAuth(), getArguments(), credential)
        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
          @Override public void onSuccess(AuthResult authResult) { handleSuccess(response, authResult); }
        })
        .addOnFailureListener(new OnFailureListener() {
          @Override public void onFailure(Exception e) {
            // A collision is not treated as a failure: the updated credential is passed to
            // handleMergeFailure instead.
            if (e instanceof FirebaseAuthUserCollisionException) {
              handleMergeFailure(((FirebaseAuthUserCollisionException) e).getUpdatedCredential());
            } else { setResult(Resource.forFailure(e));
            }
          }
        });
  }
}
