// Stand-in for Firebase Auth's FederatedAuthProvider (the sign-in service is not part of this
// build): a provider that signs in through the provider's own web flow.
package com.google.firebase.auth;

public abstract class FederatedAuthProvider {
}
