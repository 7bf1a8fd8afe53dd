/*
 * Declares one call that signs out through a GoogleApiClient and returns a pending Status.
 */
package signin;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface SignInClient {

  PendingResult<Status> signOut(GoogleApiClient googleApiClient);
}
