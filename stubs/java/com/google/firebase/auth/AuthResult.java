// Stand-in for Firebase Auth's AuthResult (the sign-in service is not part of this build): the
// outcome of a successful sign-in.
package com.google.firebase.auth;

/**
 * Only additional info here; the public interface also gives the user and credential.
 */
public interface AuthResult {
    AdditionalUserInfo getAdditionalUserInfo();
}
