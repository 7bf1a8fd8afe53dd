/*
 * Rechecks connectivity on every broadcast it receives and passes the result to a single listener,
 * which shows or hides its offline error.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.NetworkUtils;

/**
 * Tells a screen to show its offline error while the device has no connection.
 */
public class NetworkReceiver extends BroadcastReceiver {

    public interface NetworkListener {
        void setErrorVisible(boolean visible);
    }

    private final Context context;
    private NetworkListener listener;

    public NetworkReceiver(Context context) {
        this.context = context;
    }

    public void setListener(NetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setListener, or after the listener is set to null, are
        // dropped.
        if (listener != null) {
            // The check uses the context given at construction, not the broadcast's context, and
            // the intent's contents are never read.
            listener.setErrorVisible(!NetworkUtils.isConnected(this.context));
        }
    }
}
