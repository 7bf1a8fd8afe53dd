// Stand-in for Firebase Auth's OAuthProvider (the sign-in service is not part of this build): a
// generic OAuth sign-in provider.
package com.google.firebase.auth;

/**
 * No builder or provider id, unlike the public class.
 */
public class OAuthProvider extends FederatedAuthProvider {
}
