// Stand-in for Firebase Auth's AdditionalUserInfo (the sign-in service is not part of this build):
// what a sign-in tells about the account beyond the user.
package com.google.firebase.auth;

/**
 * Only isNewUser is declared; the public interface also gives provider id, profile and username.
 */
public interface AdditionalUserInfo {
    /** Whether the sign-in created the account. */
    boolean isNewUser();
}
