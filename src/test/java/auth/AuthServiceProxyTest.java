/*
 * Checks that an AuthServiceProxy built around a Binder returns that very Binder from asBinder,
 * compared by identity rather than equality.
 */
package auth;

import static org.junit.Assert.assertSame;

import android.os.Binder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthServiceProxyTest {
    @Test
    public void proxyHandsBackTheRemoteBinder() {
        Binder remote = new Binder();
        AuthService service = new AuthServiceProxy(remote);
        assertSame(remote, service.asBinder());
    }
}
