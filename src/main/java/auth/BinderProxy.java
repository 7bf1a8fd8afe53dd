/*
 * Keeps a binder and an interface descriptor, returning that binder from asBinder as IInterface
 * requires.
 */
package auth;

public class BinderProxy implements android.os.IInterface {
	private final android.os.IBinder binder;
	private final String descriptor;

	protected BinderProxy(android.os.IBinder binder, String descriptor) {
		this.binder = binder;
		this.descriptor = descriptor;
	}

	@Override
	public android.os.IBinder asBinder() {
		return binder;
	}
}
