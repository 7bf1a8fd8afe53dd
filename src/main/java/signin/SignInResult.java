/*
 * Pairs a sign-in account with its Status so the pair can serve as a Google API Result; both
 * values are stored unchecked and returned as given by the getters.
 */
package signin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class SignInResult implements Result {

  private GoogleSignInAccount account;
  private Status status;

  public SignInResult(GoogleSignInAccount account, Status status) {
    this.account = account;
    this.status = status;
  }

  @Override
  public Status getStatus() {
    return status;
  }

  public GoogleSignInAccount getSignInAccount() {
    return account;
  }
}
