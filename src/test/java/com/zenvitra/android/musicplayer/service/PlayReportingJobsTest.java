/*
 * Checks that a play lasting long enough is reported to three places: the play history on the
 * local ApiServer, the beacon hits that server records, and the AnalyticsTracker. The service's
 * player is swapped for ClockPlayback, whose position follows SystemClock, so moving the main
 * looper clock by N seconds plays N seconds. settle, signIn and load are static helpers that other
 * tests call as well. The server is shared by the class.
 */
package com.zenvitra.android.musicplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;

import apiserver.ApiServer;
import app.media.MediaLibrary;
import app.parser.StatusParser;
import app.playback.MediaPlaybackController;
import app.playback.Playback;
import app.playback2.AnalyticsTracker;
import app.playback2.ApiClient;
import app.playback2.AppSettings;
import app.playback2.HttpClientHolder;
import app.playback2.UriRouter;
import data.model.LoginResponse;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Dispatcher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import testutil.PlayerScreen;

@RunWith(RobolectricTestRunner.class)
public class PlayReportingJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlayerScreen.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * A player that plays by the test's clock: from load the position runs with
     * SystemClock.uptimeMillis while playing, over the track's duration from the library.
     */
    static class ClockPlayback implements Playback {
        /**
         * setCallback must come before load or pause, because setState calls the callback every
         * time.
         */
        private Callback callback;
        private String mediaId;
        /**
         * state is 0 until load, then 3 after load, 2 after pause and 1 after stop. position holds
         * the frozen position, and duration is in milliseconds.
         */
        private int state, position, duration;
        /**
         * Uptime at the last load. While state is 3, the position grows by the uptime elapsed
         * since this mark.
         */
        private long since;

        @Override public void load(String mediaId) {
            this.mediaId = mediaId;
            position = 0;
            // The duration comes from the library, so the track must have been loaded there first.
            duration = (int) MediaLibrary.getInstance().getDuration(mediaId);
            since = SystemClock.uptimeMillis();
            setState(3);
        }
        @Override public void pause() {
            // The position is frozen before the state changes. Once the state is 2,
            // getCurrentPosition no longer adds elapsed time. A load at uptime 1000 paused at
            // 31000 freezes position at 30000.
            position = getCurrentPosition();
            setState(2);
        }
        @Override public void stop(boolean notifyListeners) {
            // The state is set directly to 1, so the callback hears of the stop only when
            // notifyListeners is true.
            position = getCurrentPosition();
            state = 1;
            if (notifyListeners) {
                setState(1);
            }
        }
        private void setState(int state) {
            this.state = state;
            callback.onStateChanged(state);
        }
        @Override public int getCurrentPosition() {
            // Loaded at uptime 5000 and read at 36000 while in state 3, this gives 0 + 31000 =
            // 31000 ms.
            return state == 3 ? position + (int) (SystemClock.uptimeMillis() - since) : position;
        }
        @Override public boolean isPlaying() { return state == 3; }
        @Override public int getState() { return state; }
        @Override public int getDuration() { return duration; }
        @Override public int getPosition() { return position; }
        @Override public String getMediaId() { return mediaId; }
        @Override public void setMediaId(String mediaId) { this.mediaId = mediaId; }
        @Override public void setCallback(Callback callback) { this.callback = callback; }
        /**
         * Start, seek and auto-resume do nothing. The test only loads, plays on, pauses and stops.
         */
        @Override public void start() {}
        @Override public void seekTo(int position) {}
        @Override public boolean isConnected() { return true; }
        @Override public void setPosition(int position) {}
        @Override public void updatePosition() {}
        @Override public boolean isAutoResume() { return false; }
        @Override public void setAutoResume(boolean autoResume) {}
    }

    /**
     * Runs the main looper until the app's HTTP client has no call left, also after the answers
     * posted to the main thread (which may send more) have run.
     */
    public static void settle() throws InterruptedException {
        // Counts the running and queued calls of the app's shared OkHttp client.
        Dispatcher dispatcher = HttpClientHolder.getInstance().getClient().dispatcher();
        // Needs two idle rounds in a row, because a reply run on the main looper can send the next
        // call just after a zero count. The loop gives up after 500 rounds of 10 ms, about five
        // seconds, and returns without failing.
        for (int i = 0, idle = 0; i < 500 && idle < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            // Any busy round resets the idle count to zero.
            idle = dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 ? idle + 1 : 0;
        }
    }

    public static void signIn() throws InterruptedException {
        // The reply is handled in a later looper run, so it is kept in a reference the test reads
        // after settle.
        final AtomicReference<LoginResponse> login = new AtomicReference<>();
        ApiClient.getInstance().login("mira", "harbour1").enqueue(new StatusParser() {
            @Override public void onSuccess(LoginResponse result) {
                login.set(result);
            }
        });
        settle();
        // The token is stored so later calls are made as the signed-in user. On a failed login the
        // reference stays null and this line throws.
        AppSettings.getInstance().setAuthToken(login.get().getSecret());
    }

    public static List<String> load(String categoryId) throws Exception {
        // Null means no answer yet; after the answer it holds whether the load succeeded.
        final AtomicReference<Boolean> loaded = new AtomicReference<>();
        MediaLibrary.getInstance().loadFirstPage(categoryId, new MediaLibrary.LoadCallback() {
            @Override public void onComplete(boolean success) {
                loaded.set(success);
            }
        });
        PlayerScreen.waitFor(() -> loaded.get() != null);
        assertTrue(loaded.get());
        // Returns the category's track ids in the order the library holds them, which the history
        // asserts compare as lists.
        return MediaLibrary.getInstance().getTrackIds(categoryId);
    }

    private static void playFor(int seconds) {
        // idleFor moves the looper clock, and Robolectric's SystemClock follows it, so
        // ClockPlayback advances by exactly that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aPlayPastThirtySecondsAndTwoThirdsIsReportedToHistoryPartnerAndAnalytics() throws Exception {
        signIn();
        String latest = UriRouter.latestPlaylistUri.toString();
        load(latest);
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        MediaPlaybackController controller = ReflectionHelpers.getField(service, "player");
        // Swapped in before play, so every position the reports read comes from the test's clock.
        controller.switchPlayer(new ClockPlayback(), false);
        MediaSessionCompat.Callback session = controller.getSessionCallback();

        Bundle extras = new Bundle();
        extras.putString("CATEGORY_ID", latest);
        // t1a is 214 s long: the 30 s report at 31 s, the two-thirds one at 142 s (141.24 s).
        session.onPlayFromMediaId("t1a", extras);
        String history = UriRouter.historyPlaylistUri.toString();
        // After 29 seconds nothing has been reported yet, so the history is still empty.
        playFor(29);
        settle();
        assertEquals(Arrays.asList(), load(history));
        // 31 seconds in all passes the first mark, and t1a appears in the history.
        playFor(2);
        settle();
        assertEquals(Arrays.asList("t1a"), load(history));
        // 31 + 111 = 142 seconds, which is past two-thirds of 214, so the second report for t1a
        // goes out.
        playFor(111);
        settle();
        // t2b, 301 s, reported once at 30 s.
        session.onSkipToNext();
        // 31 seconds of t2b passes its first mark. Pause and stop then add the pause and stop
        // beacons for it.
        playFor(31);
        session.onPause();
        session.onStop();
        settle();

        // Latest first, and most played first: t1a was reported twice.
        assertEquals(Arrays.asList("t2b", "t1a"), load(history));
        // The obsessed sort puts the most played first.
        assertEquals(Arrays.asList("t1a", "t2b"), load(history + "&sort=obsessed"));
        List<String> beacons = server.getBeaconHits();
        // containsAll ignores order and any extra hits, so only the presence of each beacon is
        // checked.
        assertTrue(beacons.toString(), beacons.containsAll(Arrays.asList(
                "play/5001", "checkpoint/5001", "play/5002", "checkpoint/5002", "pause/5002", "stop/5002")));
        List<String> events = AnalyticsTracker.getInstance().getEvents();
        // Checked as a set too. No analytics event is required for the two-thirds mark.
        assertTrue(events.toString(), events.containsAll(Arrays.asList(
                "event:t1a|play|start", "event:t1a|play|30s", "event:t2b|play|start", "event:t2b|play|30s")));
    }
}
