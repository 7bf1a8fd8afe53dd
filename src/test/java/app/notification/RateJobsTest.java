/*
 * Sets up the latest playlist as the saved queue with t2b current, then starts MusicService
 * through a signed-in screen. It checks that the RATE broadcast adds t2b to the account's
 * favorites on the server.
 */
package app.notification;

import static testutil.SignedInScreen.api;
import static testutil.PlayerScreen.waitFor;

import android.content.Intent;

import app.media.MediaLibrary;
import app.playback.PlaybackQueue;
import app.playback2.UriRouter;
import com.zenvitra.android.musicplayer.service.MusicService;
import media.MusicUtils;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import testutil.SessionService;
import testutil.SignedInScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionService.Session.class, SessionService.Controls.class})
public class RateJobsTest {
    private SignedInScreen screen;

    @Before
    public void start() throws Exception {
        screen = new SignedInScreen("mira", "harbour1");
    }

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    @Test
    public void theNotificationsRateHeartsTheCurrentTrack() throws Exception {
        // The queue the service restores on start: the latest list, at Paper Lanterns (Lowtide Remix).
        String latest = UriRouter.latestPlaylistUri.toBuilder().addQueryParam("mode", "all").build().toString();
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        // The callback's value is never checked; waiting for it only makes sure the page has
        // loaded before it is saved as the track list.
        MediaLibrary.getInstance().loadFirstPage(latest, loaded::set);
        waitFor(() -> loaded.get() != null);
        MediaLibrary.getInstance().saveTrackList(latest);
        MusicUtils.setCurrentSongId("t2b");
        MusicService service = screen.service();
        // The queue is read from the service's private player field. The wait below holds the
        // broadcast back until that queue has been restored.
        PlaybackQueue queue = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "player"), "queue");
        waitFor(() -> queue.getQueueSize() > 0);
        service.onStartCommand(null, 0, 1);

        // setPackage limits the broadcast to receivers in the app's own package.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zenvitra.android.RATE").setPackage("com.zenvitra.android"));
        waitFor(() -> api("me/favorites").contains("\"t2b\""));
    }
}
