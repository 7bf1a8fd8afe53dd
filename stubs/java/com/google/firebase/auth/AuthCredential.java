// Stand-in for Firebase Auth's AuthCredential (the sign-in service is not part of this build):
// a credential handed to FirebaseAuth to sign in with.
package com.google.firebase.auth;

/**
 * Declares none of the public class's methods, such as getProvider.
 */
public abstract class AuthCredential {
}
