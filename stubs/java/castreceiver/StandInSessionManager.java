package castreceiver;

import android.content.Context;
import android.content.IntentFilter;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the session side of the Cast framework, which the absent Play services cast module
 * runs: it keeps the listeners the app adds and tells them when a session with a
 * {@link StandInReceiver} starts and ends, in the framework's order (starting, started; ending,
 * then ended once the session is gone). It also tells the cast state listeners CastContext is given
 * when a receiver is found (not connected), connecting, connected and disconnected, and puts a
 * receiver it finds on the network into the media router, as the cast module's route provider does.
 */
public class StandInSessionManager extends SessionManager {

    private final Context context;
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private final List<CastStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private StandInSession current;

    public StandInSessionManager(Context context) {
        super(null, context);
        this.context = context;
    }

    /**
     * The receiver shows up on the network: a route to it that can run the receiver application
     * of this category joins the media router.
     */
    public void discover(StandInReceiver receiver, String category) {
        IntentFilter filter = new IntentFilter();
        filter.addCategory(category);
        // No route controller is overridden, so selecting this route starts no session; only
        // startSession does.
        MediaRouteProvider provider = new MediaRouteProvider(context) {
        };
        provider.setDescriptor(new MediaRouteProviderDescriptor.Builder()
                .addRoute(new MediaRouteDescriptor.Builder(receiver.getDevice().getDeviceId(),
                        receiver.getDevice().getFriendlyName())
                        .addControlFilter(filter)
                        .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                        .build())
                .build());
        MediaRouter.getInstance(context).addProvider(provider);
        setCastState(CastState.NOT_CONNECTED);
    }

    public void addStateListener(CastStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeStateListener(CastStateListener listener) {
        stateListeners.remove(listener);
    }

    private void setCastState(int state) {
        for (CastStateListener listener : stateListeners) {
            listener.onCastStateChanged(state);
        }
    }

    /** Connects to the receiver, as picking it with the cast button does. */
    public CastSession startSession(StandInReceiver receiver) {
        StandInSession session = new StandInSession(context, receiver);
        setCastState(CastState.CONNECTING);
        // Both callbacks and both state changes run within this call, where the real framework
        // reports started only once the device answers.
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarting(session);
        }
        session.connected = true;
        current = session;
        setCastState(CastState.CONNECTED);
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarted(session, session.id);
        }
        return session;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        if (sessionClass.isAssignableFrom(CastSession.class)) {
            listeners.add((SessionManagerListener<CastSession>) listener);
        }
    }

    @Override
    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class sessionClass) {
        // The session class is ignored: the listener leaves the one list whatever class it was
        // added for.
        listeners.remove(listener);
    }

    @Override
    public Session getCurrentSession() {
        return current;
    }

    @Override
    public CastSession getCurrentCastSession() {
        return current;
    }

    /** Ends the session; stopCasting also stops the receiver's player. */
    @Override
    public void endCurrentSession(boolean stopCasting) {
        StandInSession session = current;
        if (session == null) {
            return;
        }
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnding(session);
        }
        if (stopCasting) {
            session.receiver.stopPlayer();
        }
        session.connected = false;
        current = null;
        setCastState(CastState.NOT_CONNECTED);
        for (SessionManagerListener<CastSession> listener : listeners) {
            // Ended follows ending within the same call, always with error 0.
            listener.onSessionEnded(session, 0);
        }
    }
}
