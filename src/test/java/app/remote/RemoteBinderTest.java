/*
 * Covers the binder helpers. The first test wraps an anonymous RemoteStub in a RemoteProxy and
 * sends two-way and oneway transactions. The stub records each code and string, and for two-way
 * calls it writes either no exception or an IllegalArgumentException into the reply.
 * transactAndRead must throw that exception again on the caller's side. The second test checks
 * that the executor factory's thread pool runs tasks on threads from the given ThreadFactory and
 * is not a ThreadPoolExecutor.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteBinderTest {
    private static final String DESCRIPTOR = "app.remote.IEcho";

    @Test
    public void proxyCallsReachTheStubAndRemoteErrorsAreRethrown() throws Exception {
        List<String> received = new ArrayList<>();
        RemoteStub stub = new RemoteStub(DESCRIPTOR) {
            @Override
            protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                String text = data.readString();
                received.add(code + ":" + text);
                // With no reply parcel there is nowhere to write a result, so the call is only
                // recorded.
                if (reply == null) return true;
                // An empty string is the case that answers with an exception.
                if (text.isEmpty()) reply.writeException(new IllegalArgumentException("empty"));
                else reply.writeNoException();
                return true;
            }
        };
        RemoteProxy proxy = new RemoteProxy(stub, DESCRIPTOR) {
        };
        proxy.transactAndRead(5, request(proxy, "hello"));
        proxy.transactOneway(7, request(proxy, "later"));
        try {
            proxy.transactAndRead(5, request(proxy, ""));
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("empty", expected.getMessage());
        }
        // The calls are recorded in the order they were made, including the failing one, which was
        // recorded before its error was written.
        assertEquals(List.of("5:hello", "7:later", "5:"), received);
    }

    @Test
    public void threadPoolUsesTheGivenFactoryAndCannotBeReconfigured() throws Exception {
        List<String> names = new ArrayList<>();
        ExecutorService pool = ExecutorFactoryHolder.getFactory().newThreadPool(2, r -> new Thread(r, "flags-worker"), 0);
        pool.submit(() -> names.add(Thread.currentThread().getName())).get(5, TimeUnit.SECONDS);
        pool.shutdown();
        assertEquals(List.of("flags-worker"), names);
        // Since the pool is not a ThreadPoolExecutor, a caller cannot cast it to change its size
        // or thread factory.
        assertFalse(pool instanceof ThreadPoolExecutor);
    }

    /**
     * Fills a parcel from newRequestParcel with the single string the stub reads.
     */
    private static Parcel request(RemoteProxy proxy, String text) throws RemoteException {
        Parcel parcel = proxy.newRequestParcel();
        parcel.writeString(text);
        return parcel;
    }
}
