package auth;

/**
 * The remote "com.google.android.gms.auth.api.internal.IAuthService" interface, as a client
 * holds it.
 */
public interface AuthService extends android.os.IInterface {
}
