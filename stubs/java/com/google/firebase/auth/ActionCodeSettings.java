// Stand-in for Firebase Auth's ActionCodeSettings (the sign-in service is not part of this build):
// the settings of an e-mailed sign-in link, which FirebaseUI's FlowParameters carries.
package com.google.firebase.auth;

/**
 * Empty, unlike the public class with its builder and link settings.
 */
public class ActionCodeSettings {
}
