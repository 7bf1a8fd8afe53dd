package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side wrapper around a remote binder. Each request parcel it sends must begin with this
 * descriptor's interface token.
 */
public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    /**
     * Blocking call. It recycles both the caller's request parcel and the reply, so the caller
     * must not reuse the request afterwards. readException rethrows an error reported by the
     * remote side.
     */
    protected final void transactAndRead(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            this.remote.transact(i, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }

    /**
     * One-way call with no reply parcel. The request parcel is recycled even when transact throws.
     */
    protected final void transactOneway(int i, Parcel parcel) throws RemoteException {
        try {
            this.remote.transact(i, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Build requests here so the stub's enforceInterface check finds the matching token.
     */
    protected final Parcel newRequestParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    protected RemoteProxy(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = str;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this.remote;
    }
}
