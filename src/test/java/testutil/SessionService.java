/*
 * Robolectric shadows that let framework MediaControllers talk to MediaSessions in the same
 * process. A static map ties each session token's binder to its Session shadow; a session joins
 * the map when setCallback runs and leaves it on release. Session setters keep the last value and
 * at once call every callback registered on its controllers, on the caller's thread, while
 * Controller getters read those kept values through the token. Controller commands, media buttons
 * and TransportControls go the other way: they are posted to the session's handler, so they run
 * only when that looper is idled. A controller must register after the session's setCallback to
 * hear changes.
 */
package testutil;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the system's media session service, which Robolectric does not have: a framework
 * MediaController reaches the MediaSession of its token in this process (transport controls,
 * commands, media buttons), reads what the session last published and hears each change. Tests
 * use it with {@code @Config(shadows = {SessionService.Session.class,
 * SessionService.Controller.class, SessionService.Controls.class})}.
 */
public final class SessionService {
    /**
     * Keys are the objects that the tokens' getBinder returns, compared by identity, so every
     * token copy carrying the same binder finds the same session.
     */
    private static final Map<Object, Session> sessions = new IdentityHashMap<>();

    private SessionService() {
    }

    private static Session of(MediaSession.Token token) {
        // getBinder is called by reflection. The result is null when no session with this binder
        // has set a callback, or when the session was released.
        return sessions.get(ReflectionHelpers.callInstanceMethod(token, "getBinder"));
    }

    /** Runs a controller's call on its session's callback; a released session takes none. */
    private static void post(MediaSession.Token token, Consumer<MediaSession.Callback> call) {
        // A token with no live session drops the call silently, and the caller is not told.
        Session session = of(token);
        if (session != null) {
            session.handler.post(() -> {
                // Checked again when the task runs, because setCallback may have stored a null
                // callback in the meantime.
                if (session.callback != null) {
                    call.accept(session.callback);
                }
            });
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;
        private MediaSession.Callback callback;
        private Handler handler;
        private MediaMetadata metadata;
        private PlaybackState state;
        private List<MediaSession.QueueItem> queue;
        private CharSequence queueTitle;
        private Bundle extras;
        private final List<Controller> controllers = new ArrayList<>();

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The session becomes reachable from controllers only here; calling setCallback again
            // just overwrites the same entry.
            sessions.put(ReflectionHelpers.callInstanceMethod(session.getSessionToken(), "getBinder"), this);
            this.callback = callback;
            // Without a handler, calls are posted to the main looper, which tests drive through
            // PlayerScreen.waitFor or ShadowLooper.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        private void notify(Consumer<MediaController.Callback> change) {
            // Both lists are copied, so a callback that registers or unregisters during delivery
            // does not break the iteration.
            for (Controller controller : new ArrayList<>(controllers)) {
                for (MediaController.Callback c : new ArrayList<>(controller.getCallbacks())) {
                    change.accept(c);
                }
            }
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // The value is stored before notifying, so a callback that reads getMetadata back sees
            // the new one. The other setters keep the same order.
            this.metadata = metadata;
            notify(c -> c.onMetadataChanged(metadata));
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            this.state = state;
            notify(c -> c.onPlaybackStateChanged(state));
        }

        @Implementation
        protected void setQueue(List<MediaSession.QueueItem> queue) {
            this.queue = queue;
            notify(c -> c.onQueueChanged(queue));
        }

        @Implementation
        protected void setQueueTitle(CharSequence title) {
            this.queueTitle = title;
            notify(c -> c.onQueueTitleChanged(title));
        }

        @Implementation
        protected void setExtras(Bundle extras) {
            this.extras = extras;
            notify(c -> c.onExtrasChanged(extras));
        }

        @Implementation
        protected void sendSessionEvent(String event, Bundle extras) {
            // Events are not stored; only the controllers registered at that moment hear them.
            notify(c -> c.onSessionEvent(event, extras));
        }

        @Implementation
        protected void release() {
            // Only the map entry goes. The controllers list stays, so they still get
            // onSessionDestroyed; after that their getters return null and their commands are
            // dropped.
            sessions.values().remove(this);
            notify(MediaController.Callback::onSessionDestroyed);
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        private Session session() {
            return of(controller.getSessionToken());
        }

        @Implementation
        @Override
        protected void registerCallback(MediaController.Callback callback, Handler handler) {
            // The superclass call keeps Robolectric's own callback list, which getCallbacks
            // returns and notify walks.
            super.registerCallback(callback, handler);
            Session session = session();
            // The controller joins only if its session is already known at this moment. The
            // contains check stops a controller with several callbacks from being added twice,
            // which would deliver each change twice to all of them.
            if (session != null && !session.controllers.contains(this)) {
                session.controllers.add(this);
            }
        }

        @Implementation
        @Override
        protected MediaMetadata getMetadata() {
            // Each getter looks the session up anew, so after release it returns null rather than
            // the last value.
            return session() == null ? null : session().metadata;
        }

        @Implementation
        @Override
        protected PlaybackState getPlaybackState() {
            return session() == null ? null : session().state;
        }

        @Implementation
        protected List<MediaSession.QueueItem> getQueue() {
            return session() == null ? null : session().queue;
        }

        @Implementation
        protected CharSequence getQueueTitle() {
            return session() == null ? null : session().queueTitle;
        }

        @Implementation
        @Override
        protected Bundle getExtras() {
            return session() == null ? null : session().extras;
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            post(controller.getSessionToken(), c -> c.onCommand(command, args, cb));
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent keyEvent) {
            // The key event is wrapped in an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT, the
            // form that onMediaButtonEvent receives.
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
            post(controller.getSessionToken(), c -> c.onMediaButtonEvent(intent));
            // true is returned even when no session takes the event.
            return true;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        private void post(Consumer<MediaSession.Callback> call) {
            // TransportControls is an inner class of MediaController. Its enclosing controller is
            // read from the field this$0 by reflection to get the token.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            SessionService.post(controller.getSessionToken(), call);
        }

        @Implementation
        protected void play() {
            // Like every method below, this only posts; the session callback runs when its
            // handler's looper is idled.
            post(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            post(c -> c.onPlayFromMediaId(mediaId, extras));
        }

        @Implementation
        protected void skipToQueueItem(long id) {
            post(c -> c.onSkipToQueueItem(id));
        }

        @Implementation
        protected void pause() {
            post(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            post(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            post(c -> c.onSeekTo(position));
        }

        @Implementation
        protected void skipToNext() {
            post(MediaSession.Callback::onSkipToNext);
        }

        @Implementation
        protected void skipToPrevious() {
            post(MediaSession.Callback::onSkipToPrevious);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            post(c -> c.onCustomAction(action, args));
        }
    }
}
