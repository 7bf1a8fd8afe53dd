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

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        Bundle state = new Bundle();
        state.putInt("com.zenvitra.android.NAVIGATION_ITEM_ID", navigationItemId);
        ActivityController<MusicPlayerActivity> controller =
                Robolectric.buildActivity(MusicPlayerActivity.class).setup(state);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Starts the stand-in server and points the app's API at it.
     */
    public static ApiServer startServer() throws Exception {
        ApiServer server = new ApiServer();
        server.start(0);
        System.setProperty("zenvitra.api.url", "http://127.0.0.1:" + server.getPort() + "/api");
        return server;
    }

    public static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 2000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }
}
