// Stand-in for Firebase Auth's PhoneAuthCredential (the sign-in service is not part of this
// build): the credential of a verified phone number.
package com.google.firebase.auth;

/**
 * No SMS code getter, unlike the public class.
 */
public class PhoneAuthCredential extends AuthCredential {
}
