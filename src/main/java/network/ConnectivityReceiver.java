/*
 * A broadcast receiver that reports the current connection state to its listener on each
 * broadcast. It ignores the intent, so it reports on any broadcast it is registered for.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.NetworkUtils;

/**
 * Tells the media service when the connection comes back, so that it can restore its queue.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void restoreQueue(boolean restoring);
    }

    private final Context context;
    private ConnectivityListener listener;

    public ConnectivityReceiver(Context context) {
        this.context = context;
    }

    public void setListener(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            // Checks the context given at construction, not the one passed to onReceive, and
            // passes true when connected.
            listener.restoreQueue(NetworkUtils.isConnected(this.context));
        }
    }
}
