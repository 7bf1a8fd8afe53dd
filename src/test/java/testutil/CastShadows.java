package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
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
 * their constructors load. CastContext's session manager is the stand-in one (stubs/java/castreceiver).
 */
public class CastShadows {

    /** Runs the main looper until done holds (the stand-in receiver answers from its own thread). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(CastContext.class)
    public static class ShadowCastContext {
        public static SessionManager sessionManager;
        public static CastOptions options;

        @Implementation
        protected void __constructor__(Context context, CastOptions options, List<SessionProvider> providers) {
            ShadowCastContext.options = options;
        }

        @Implementation
        protected SessionManager getSessionManager() {
            return sessionManager;
        }
    }

    @Implements(Session.class)
    public static class ShadowSession {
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
