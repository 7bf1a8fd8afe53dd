package castreceiver;

import android.content.Context;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the session side of the Cast framework, which the absent Play services cast module
 * runs: it keeps the listeners the app adds and tells them when a session with a
 * {@link StandInReceiver} starts and ends, in the framework's order (starting, started; ending,
 * then ended once the session is gone).
 */
public class StandInSessionManager extends SessionManager {

    private final Context context;
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private StandInSession current;

    public StandInSessionManager(Context context) {
        super(null, context);
        this.context = context;
    }

    /** Connects to the receiver, as picking it with the cast button does. */
    public CastSession startSession(StandInReceiver receiver) {
        StandInSession session = new StandInSession(context, receiver);
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionStarting(session);
        }
        session.connected = true;
        current = session;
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
        for (SessionManagerListener<CastSession> listener : listeners) {
            listener.onSessionEnded(session, 0);
        }
    }
}
