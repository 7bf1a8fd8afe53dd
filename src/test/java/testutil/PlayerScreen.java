/*
 * Test helpers that run the player screen under Robolectric against a local ApiServer. launch
 * builds a MusicService and registers its browser binder with the shadow application through bind,
 * then sets up MusicPlayerActivity from a saved-state bundle and drains the main looper. The
 * binder is registered before the activity is built, so it is in place for any bind the activity
 * makes. startServer and stopServer pair up around a test: the first starts the server on a free
 * loopback port and sets three JVM-wide system properties, and the second stops it and clears
 * them. waitFor polls a condition while running the main looper's queued work.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import apiserver.ApiServer;

import com.zenvitra.android.musicplayer.service.MusicService;
import com.zenvitra.android.ui.MusicPlayerActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * MusicPlayerActivity bound to an in-process MusicService, and a wait for the stand-in server's
 * answers.
 */
public final class PlayerScreen {

    private PlayerScreen() {
    }

    /**
     * Starts the activity as if restored on the given drawer item, so it opens no first screen.
     */
    public static ActivityController<MusicPlayerActivity> launch(int navigationItemId) {
        bind(Robolectric.buildService(MusicService.class).create());
        Bundle state = new Bundle();
        // setup(Bundle) hands this bundle to the activity as its saved instance state, so the
        // activity takes the restore path with the given drawer item.
        state.putInt("com.zenvitra.android.NAVIGATION_ITEM_ID", navigationItemId);
        ActivityController<MusicPlayerActivity> controller =
                Robolectric.buildActivity(MusicPlayerActivity.class).setup(state);
        // Runs whatever the setup posted to the main looper, so the caller gets the screen after
        // those tasks have run.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Binds this service for the main screen's media browser, as the system binds it.
     */
    public static ServiceController<MusicService> bind(ServiceController<MusicService> service) {
        // Robolectric's shadow application returns this binder to any later bindService call for
        // the MusicService component. MediaBrowserServiceCompat answers onBind only for the
        // SERVICE_INTERFACE action, which is why the intent carries it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /**
     * Starts the stand-in server and points the app's API at it.
     */
    public static ApiServer startServer() throws Exception {
        return startServer(new ApiServer());
    }

    /**
     * Starts this stand-in server and points the app's API, streams and partner API at it.
     */
    public static ApiServer startServer(ApiServer server) throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back, so repeated runs do
        // not clash over a fixed port.
        server.start(0);
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("zenvitra.api.url", base + "/api");
        System.setProperty("zenvitra.stream.url", base);
        System.setProperty("zenvitra.partner.url", base + "/partner");
        return server;
    }

    /**
     * Stops the stand-in server and takes back the three addresses startServer set.
     */
    public static void stopServer(ApiServer server) {
        server.stop();
        // System properties live for the whole JVM, so they are cleared here rather than left for
        // the next test to pick up.
        System.clearProperty("zenvitra.api.url");
        System.clearProperty("zenvitra.stream.url");
        System.clearProperty("zenvitra.partner.url");
    }

    /**
     * Idles the main looper until done holds; fails when a minute of real time has gone by first.
     */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(Duration.ZERO, done);
    }

    /**
     * The same, moving the main looper's clock on by tick each turn, so players keep up with it.
     */
    public static void waitFor(Duration tick, Callable<Boolean> done) throws Exception {
        // The deadline is 60 seconds of System.nanoTime, which measures elapsed real time apart
        // from Robolectric's looper clock.
        long deadline = System.nanoTime() + 60_000_000_000L;
        // done is called before any idling, so a condition that is already true returns at once.
        // It may be called many times, so it should have no side effects.
        while (!done.call() && System.nanoTime() < deadline) {
            if (tick.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                // idleFor moves the paused main looper's clock forward and runs the tasks that
                // fall due; a tick of 500 ms over ten turns advances it five seconds.
                shadowOf(Looper.getMainLooper()).idleFor(tick);
            }
            // The real sleep gives background threads, such as the server's handlers and HTTP
            // clients, time to post their results to the main looper.
            Thread.sleep(10);
        }
        // A final call decides the outcome, so a condition that became true on the last turn still
        // passes and a timeout fails as an assertion.
        assertTrue(done.call());
    }
}
