// Stand-in for Firebase Auth's FirebaseAuthUserCollisionException (the sign-in service is not part
// of this build): a sign-in whose credential belongs to another account.
package com.google.firebase.auth;

/**
 * Extends Exception directly, not FirebaseAuthException, so there is no error code or e-mail.
 */
public class FirebaseAuthUserCollisionException extends Exception {
    private final AuthCredential updatedCredential;

    public FirebaseAuthUserCollisionException(String message, AuthCredential updatedCredential) {
        super(message);
        this.updatedCredential = updatedCredential;
    }

    /** The credential to sign in to the existing account with, or null. */
    public AuthCredential getUpdatedCredential() {
        return updatedCredential;
    }
}
