/*
 * Plays the latest playlist through CastPlayback onto a StandInReceiver reached via the shadowed
 * Cast classes, and records every Playback.Callback event as a string, in order. One ApiServer
 * serves the whole class. Before each test the playlist is loaded, a session is started on the
 * receiver, and a fresh CastPlayback is started. Tests move the main looper on and then inspect
 * both the events and the requests the receiver got.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.CastShadows.runUntil;

import android.os.Looper;

import apiserver.ApiServer;
import app.media.MediaLibrary;
import app.playback2.UriRouter;
import castreceiver.StandInReceiver;
import castreceiver.StandInSessionManager;
import com.google.android.gms.cast.MediaInfo;
import com.zenvitra.android.musicplayer.service.PlayReportingJobsTest;

import testutil.CastShadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.PlayerScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CastShadows.ShadowCastContext.class, CastShadows.ShadowSession.class,
        CastShadows.ShadowCastSession.class})
public class CastPlaybackJobsTest {
    private static ApiServer server;

    private final StandInReceiver receiver = new StandInReceiver("Kitchen");
    private final List<String> events = new ArrayList<>();
    private CastPlayback playback;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlayerScreen.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void connect() throws Exception {
        PlayReportingJobsTest.load(UriRouter.latestPlaylistUri.toString());
        StandInSessionManager sessions = new StandInSessionManager(RuntimeEnvironment.getApplication());
        // The manager goes into the shadow's static field, and its session starts, before
        // CastPlayback is built, so the playback is created while that session already runs.
        CastShadows.ShadowCastContext.sessionManager = sessions;
        sessions.startSession(receiver);
        playback = new CastPlayback(MediaLibrary.getInstance(), RuntimeEnvironment.getApplication());
        playback.setCallback(new Playback.Callback() {
            @Override public void onCompletion() {
                events.add("completion");
            }
            @Override public void onStateChanged(int state) {
                events.add("state " + state);
            }
            @Override public void onError(String error, int errorCode) {
                events.add(error);
            }
            @Override public void onMediaIdChanged(String mediaId) {
                events.add("item " + mediaId);
            }
        });
        playback.start();
    }

    private double lastLoadAt() throws Exception {
        // Scans backwards for the latest LOAD request and returns its currentTime. At least one
        // LOAD must have been sent, or the index falls below zero and get throws.
        List<JSONObject> requests = receiver.getRequests();
        for (int i = requests.size() - 1; ; i--) {
            if ("LOAD".equals(requests.get(i).getString("type"))) {
                return requests.get(i).getDouble("currentTime");
            }
        }
    }

    @Test
    public void theEndOfATrackPlaysItAgainWithRepeatOnElseCompletes() throws Exception {
        playback.setAutoResume(true);
        playback.load("t1a");
        runUntil(() -> "PLAYING".equals(receiver.getPlayerState()));
        // Loading shows buffering until the receiver plays.
        assertEquals("state 6", events.get(0));
        assertEquals("state 3", events.get(events.size() - 1));
        // 200000 ms is the receiver's 200 s mark.
        playback.seekTo(200000);
        runUntil(() -> receiver.getPosition() == 200);
        // The clock moves on 14 s from there, and the waits below expect the track to have ended
        // in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));

        runUntil(() -> "PLAYING".equals(receiver.getPlayerState()) && receiver.getPosition() == 0);
        // A new LOAD from 0 shows that repeat reloaded the track rather than seeking within it.
        assertEquals(0, lastLoadAt(), 0);
        assertTrue(playback.isPlaying());

        playback.setAutoResume(false);
        playback.seekTo(200000);
        runUntil(() -> receiver.getPosition() == 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        runUntil(() -> events.contains("completion"));
        assertEquals("IDLE", receiver.getPlayerState());
    }

    @Test
    public void anotherItemOnTheReceiverIsReported() throws Exception {
        playback.load("t1a");
        runUntil(() -> "PLAYING".equals(receiver.getPlayerState()));

        // Another sender puts t2b on.
        receiver.getRemoteMediaClient().load(new MediaInfo.Builder(receiver.getMedia().getString("contentId"))
                .setCustomData(new JSONObject().put("ITEM_ID", "t2b")).build());

        runUntil(() -> events.contains("item t2b"));
        assertEquals("t2b", playback.getMediaId());
    }

    @Test
    public void anUnknownTrackOrASeekWithoutOneIsASilentErrorAndSendsNothing() throws Exception {
        // A seek before anything is loaded and a load of an id the library lacks each add one
        // error_silent, and neither sends the receiver a request.
        playback.seekTo(5000);
        playback.load("no-such-track");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("error_silent", "error_silent"), events);
        assertTrue(receiver.getRequests().isEmpty());
    }
}
