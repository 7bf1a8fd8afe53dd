/*
 * Client side of a Binder interface. Subclasses get request parcels stamped with the interface
 * token and send them either synchronously with exception checking or one-way.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    /**
     * Takes ownership of request and recycles it, so the caller must not use it afterward.
     * readException rethrows any exception the remote side wrote into the reply.
     */
    protected final void transactAndRead(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            this.remote.transact(code, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    /**
     * FLAG_ONEWAY returns without waiting for the remote side, so there is no reply parcel to
     * check.
     */
    protected final void transactOneway(int code, Parcel request) throws RemoteException {
        try {
            this.remote.transact(code, request, null, IBinder.FLAG_ONEWAY);
        } finally {
            request.recycle();
        }
    }

    /**
     * The token written here is the one the receiving stub checks with enforceInterface.
     */
    protected final Parcel newRequestParcel() {
        Parcel request = Parcel.obtain();
        request.writeInterfaceToken(this.descriptor);
        return request;
    }

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }
}
