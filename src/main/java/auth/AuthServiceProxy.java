/*
 * Wraps a binder as the auth service interface, passing BinderProxy its descriptor.
 */
package auth;

public final class AuthServiceProxy extends BinderProxy implements AuthService {

	AuthServiceProxy(android.os.IBinder binder) {
		super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
	}
}
