package app.notification;

import static testutil.SignedInScreen.until;

import android.content.Intent;

import app.media.MediaLibrary;
import app.playback.PlaybackQueue;
import app.playback2.ApiClient;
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

import testutil.ShadowTransportControls;
import testutil.SignedInScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTransportControls.class)
public class RateJobsTest {
    private SignedInScreen screen;

    @Before
    public void start() throws Exception {
        screen = new SignedInScreen("mira", "harbour1");
    }

    @After
    public void stop() {
        screen.stop();
    }

    private static String loved() {
        try {
            return ApiClient.getInstance().fetchArray(ApiClient.apiBaseUrl().toBuilder().appendSegment("me/favorites").build()).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theNotificationsRateHeartsTheCurrentTrack() {
        // The queue the service restores on start: the latest list, at Paper Lanterns (Lowtide Remix).
        String latest = UriRouter.latestPlaylistUri.toBuilder().addQueryParam("mode", "all").build().toString();
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        MediaLibrary.getInstance().loadFirstPage(latest, loaded::set);
        until(() -> loaded.get() != null);
        MediaLibrary.getInstance().saveTrackList(latest);
        MusicUtils.setCurrentSongId("t2b");
        MusicService service = screen.service();
        PlaybackQueue queue = ReflectionHelpers.getField(ReflectionHelpers.getField(service, "player"), "queue");
        until(() -> queue.getQueueSize() > 0);
        service.onStartCommand(null, 0, 1);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.zenvitra.android.RATE").setPackage("com.zenvitra.android"));
        until(() -> loved().contains("\"t2b\""));
    }
}
