package castreceiver;

import android.content.Context;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * A cast session with a {@link StandInReceiver}: its device and its media client. The served
 * CastSession's constructor starts the Play services cast module, which is absent, so this can only
 * be made where that constructor is skipped (the Robolectric shadows of the cast tests).
 */
class StandInSession extends CastSession {

    private static int count;

    final StandInReceiver receiver;
    final String id = "stand-in-session-" + (++count);
    boolean connected;

    StandInSession(Context context, StandInReceiver receiver) {
        super(context, "com.google.android.gms.cast.CATEGORY_CAST", null, null, null, null);
        this.receiver = receiver;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public RemoteMediaClient getRemoteMediaClient() {
        return receiver.getRemoteMediaClient();
    }

    @Override
    public CastDevice getCastDevice() {
        return receiver.getDevice();
    }
}
