// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException (the sign-in service is not part
// of this build): a sign-in to an account that is disabled or gone.
package com.google.firebase.auth;

/**
 * Extends Exception directly, not FirebaseAuthException as the public class does.
 */
public class FirebaseAuthInvalidUserException extends Exception {
}
