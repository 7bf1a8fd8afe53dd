/*
 * Checks FlagProviderStub's transact. A user transaction code is passed to dispatchTransaction,
 * while the interface query is answered by the binder itself. The anonymous subclass records each
 * dispatched code, so the last check can show which calls reached it.
 */
package app.flags2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlagProviderStubTest {
    @Test
    public void userCallsAreDispatchedAndSystemCallsGoToBinder() throws Exception {
        List<Integer> dispatched = new ArrayList<>();
        FlagProviderStub stub = new FlagProviderStub("ignored") {
            @Override
            protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
                dispatched.add(code);
                return true;
            }
        };
        Parcel data = Parcel.obtain();
        // The parcel starts with the interface token, as a caller's parcel would.
        data.writeInterfaceToken("com.google.android.gms.flags.IFlagProvider");
        assertTrue(stub.transact(2, data, null, 0));
        Parcel reply = Parcel.obtain();
        // INTERFACE_TRANSACTION is answered without reaching dispatchTransaction, so only code 2
        // ends up recorded.
        assertTrue(stub.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        // The reply names the fixed interface, not the string given to the constructor.
        assertEquals("com.google.android.gms.flags.IFlagProvider", reply.readString());
        assertEquals(List.of(2), dispatched);
    }
}
