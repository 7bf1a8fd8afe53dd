// Stand-in for Firebase Auth's FirebaseAuth (the sign-in service is not part of this build): with
// no service to ask, every sign-in fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * No getInstance or current user, unlike the public class.
 */
public class FirebaseAuth {
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new IllegalStateException("No Firebase Auth service in this build"));
    }
}
