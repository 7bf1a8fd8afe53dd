/*
 * Checks MusicPlayerActivity's toolbar cast button with the Cast framework shadowed and a
 * StandInSessionManager. The button is hidden with no receiver. It shows once a receiver matching
 * the app's cast application id is discovered, and is then introduced by one touch-to-cast
 * overlay. A second test checks that a cast state change arriving before the menu exists puts up
 * no overlay. The media browser service cannot be bound, so no MusicService runs, and time moves
 * only through idleFor.
 */
package com.zenvitra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import castreceiver.StandInReceiver;
import castreceiver.StandInSessionManager;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.zenvitra.android.R;
import testutil.CastShadows;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CastShadows.ShadowPlayServices.class, CastShadows.ShadowCastContext.class,
        CastShadows.ShadowSession.class, CastShadows.ShadowCastSession.class})
public class CastButtonJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Built per test instance, so no discovered receiver carries over between tests.
    private final StandInSessionManager sessions = new StandInSessionManager(app);

    @Before
    public void start() {
        // The intro overlay pulses on every frame: frames only come as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // The shadowed CastContext hands out this manager. It is set before any activity is built,
        // so the activity sees it.
        CastShadows.ShadowCastContext.sessionManager = sessions;
        // Binding to a media browser service fails at once, so the activity runs without its
        // service.
        shadowOf(app).declareActionUnbindable(MediaBrowserService.SERVICE_INTERFACE);
    }

    // Advances the main looper clock by the given milliseconds and runs whatever falls due in that
    // time.
    private static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static MenuItem castButton(Activity activity) {
        // The cast button is the media route item in the toolbar's menu, looked up fresh on each
        // call.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item);
    }

    // Counts TextViews at any depth whose text equals touch_to_cast. Visibility is not checked, so
    // a second overlay would give 2.
    private int intros(View view) {
        int count = view instanceof TextView
                && app.getString(R.string.touch_to_cast).equals(((TextView) view).getText().toString()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += intros(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    @Test
    public void theCastButtonShowsWhileAReceiverIsAroundAndIntroducesItself() {
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).setup().get();
        // 100 ms lets the menu be built. With no receiver discovered, the button stays hidden.
        wait(100);
        assertFalse(castButton(activity).isVisible());

        // Discovery uses the category for this app's cast application id, so the receiver matches
        // what the button looks for.
        sessions.discover(new StandInReceiver("Den"), CastMediaControlIntent.categoryForCast(app.getString(R.string.cast_application_id)));
        // 600 ms gives the button time to show and the overlay time to appear.
        wait(600);

        assertTrue(castButton(activity).isVisible());
        assertEquals(1, intros(activity.getWindow().getDecorView()));
    }

    @Test
    public void aReceiverFoundBeforeTheMenuIsBuiltIntroducesNothing() {
        // Unlike setup(), this stops before visible(), so the window is not shown and the options
        // menu is not built yet.
        MusicPlayerActivity activity = Robolectric.buildActivity(MusicPlayerActivity.class).create().start().resume().get();
        // What the cast framework calls when a receiver shows up; the menu comes once the window
        // shows.
        ((CastStateListener) ReflectionHelpers.getField(activity, "castStateListener")).onCastStateChanged(CastState.NOT_CONNECTED);
        wait(600);

        // Even after 600 ms no overlay exists, because the menu was missing when the cast state
        // changed.
        assertEquals(0, intros(activity.getWindow().getDecorView()));
    }
}
