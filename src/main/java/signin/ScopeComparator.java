package signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 * Raw comparator. Both arguments must be Scope or a ClassCastException is thrown. Orders by scope
 * URI string.
 */
public final class ScopeComparator implements Comparator {

  private ScopeComparator() {
  }

  @Override
  public final int compare(Object obj, Object next) {
    Scope scope = (Scope) obj;
    Scope scope2 = (Scope) next;
    Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
    return scope.getScopeUri().compareTo(scope2.getScopeUri());
  }

  public static final ScopeComparator INSTANCE = new ScopeComparator();
}
