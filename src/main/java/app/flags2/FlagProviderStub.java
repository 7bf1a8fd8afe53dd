/*
 * Service-side binder base that registers itself under a fixed interface descriptor and screens
 * incoming transactions before handing them to dispatchTransaction.
 */
package app.flags2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class FlagProviderStub extends Binder implements IInterface
{
    /**
     * attachInterface lets an in-process queryLocalInterface return this object and makes
     * getInterfaceDescriptor return the descriptor that onTransact checks below.
     */
    protected FlagProviderStub(String token)
    {
        attachInterface(this, "com.google.android.gms.flags.IFlagProvider");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        // Codes above the last call transaction are system transactions, which the base Binder
        // handles first.
        if (code > IBinder.LAST_CALL_TRANSACTION)
        {
            if (super.onTransact(code, data, reply, flags))
                return true;
        }
        else
        {
            // For ordinary calls, enforceInterface rejects a parcel whose leading interface token
            // differs from this binder's descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }

        // Ordinary calls, and system transactions the base class did not handle, reach
        // dispatchTransaction, whose result becomes the transaction's result.
        return dispatchTransaction(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        throw null;
    }
}
