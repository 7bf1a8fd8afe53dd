/*
 * Client-side holder for a remote binder, handed back unchanged by asBinder so this object can
 * stand in wherever an IInterface is expected.
 */
package app.flags2;

import android.os.IBinder;
import android.os.IInterface;

public class FlagProviderProxy implements IInterface
{
    private final String descriptor;
    private final IBinder remote;

    protected FlagProviderProxy(IBinder remote, String descriptor)
    {
        this.remote = remote;
        this.descriptor = "com.google.android.gms.flags.IFlagProvider";
    }

    @Override
    public final IBinder asBinder()
    {
        return remote;
    }
}
