/*
 * Robolectric shadows for the Play services and Cast classes the app touches. State is shared
 * through ShadowCastContext's static fields: the CastContext constructor shadow records the
 * options. A test must put a StandInSessionManager in sessionManager before the app asks for
 * sessions or registers cast state listeners, which are all handed to it. runUntil lets tests wait
 * for answers produced off the main thread.
 */
package testutil;

import android.content.Context;

import androidx.mediarouter.media.MediaRouteSelector;

import castreceiver.StandInSessionManager;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What Play services would do for the Cast framework, which cannot start here: Play services count
 * as available, and the framework's CastContext and sessions are made without the cast module
 * their constructors load. What CastContext asks that module (the session manager, the cast state
 * listeners, the route selector for the app's receiver id) goes to the stand-in session manager
 * (stubs/java/castreceiver).
 */
public class CastShadows {

    /** Runs the main looper until done holds (the stand-in receiver answers from its own thread). */
    public static void runUntil(BooleanSupplier done) throws Exception {
        PlayerScreen.waitFor(done::getAsBoolean);
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Reporting success lets any code that checks for Play services go on to use Cast.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(CastContext.class)
    public static class ShadowCastContext {
        /**
         * Static, so every CastContext shares it; it stays null, and so does getSessionManager's
         * answer, until a test assigns it.
         */
        public static StandInSessionManager sessionManager;
        public static CastOptions options;

        @Implementation
        protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers) {
            ShadowCastContext.options = options;
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return sessionManager;
        }

        @Implementation
        protected MediaRouteSelector getMergedSelector() {
            // The selector holds a single control category for the configured receiver application
            // id.
            return new MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId()))
                    .build();
        }

        @Implementation
        protected void addCastStateListener(CastStateListener listener) {
            sessionManager.addStateListener(listener);
        }

        @Implementation
        protected void removeCastStateListener(CastStateListener listener) {
            sessionManager.removeStateListener(listener);
        }
    }

    @Implements(Session.class)
    public static class ShadowSession {
        /**
         * The empty body means Session's fields keep their defaults.
         */
        @Implementation
        protected void __constructor__(Context context, String category, String sessionId) {
        }
    }

    @Implements(CastSession.class)
    public static class ShadowCastSession extends ShadowSession {
        @Implementation
        protected void __constructor__(Context context, String category, String sessionId, CastOptions options,
                @ClassName("com.google.android.gms.internal.cast.zzq") Object castApi,
                @ClassName("com.google.android.gms.cast.framework.media.internal.zzk") Object mediaSession) {
        }
    }
}
