/*
 * Drives MusicService through a cast session using the shadowed Cast framework, a
 * StandInSessionManager and a StandInReceiver, against the local ApiServer. Before each test, the
 * server is started, the latest playlist is loaded into the media library, and the service is
 * created. Its MediaPlaybackController is then read by reflection, so play requests go straight to
 * the session callback. One test moves a playing track to the receiver and back, checking the LOAD
 * request, the media details and the position carried each way. The other ends casting through the
 * notification's stop action.
 */
package com.zenvitra.android.musicplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.CastShadows.runUntil;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import apiserver.ApiServer;
import app.playback.CastPlayback;
import app.playback.LocalPlayback;
import app.playback.MediaPlaybackController;
import app.playback2.UriRouter;
import castreceiver.StandInReceiver;
import castreceiver.StandInSessionManager;
import com.zenvitra.android.R;
import media.MusicUtils;

import testutil.CastShadows;
import testutil.PacedAudioTrack;
import testutil.SessionService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import testutil.PlayerScreen;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CastShadows.ShadowPlayServices.class, CastShadows.ShadowCastContext.class,
        CastShadows.ShadowSession.class, CastShadows.ShadowCastSession.class, SessionService.Session.class,
        SessionService.Controller.class, SessionService.Controls.class, PacedAudioTrack.class})
public class CastJobsTest {
    // The playlist both tests play from. It is passed as CATEGORY_ID so the controller can find
    // the track in the library.
    private static final String LATEST = UriRouter.latestPlaylistUri.toString();

    private final Application app = RuntimeEnvironment.getApplication();
    // JUnit makes a new instance for each test, so every test gets its own session manager and
    // receiver.
    private final StandInSessionManager sessions = new StandInSessionManager(app);
    private final StandInReceiver receiver = new StandInReceiver("Living Room");
    private ApiServer server;
    private ServiceController<MusicService> service;
    private MediaPlaybackController controller;

    @Before
    public void setUp() throws Exception {
        server = PlayerScreen.startServer();
        // Set before the service is created, so the cast context the service sees already hands
        // out this test's manager.
        CastShadows.ShadowCastContext.sessionManager = sessions;
        // Play requests name a track of this playlist, so its first page must be in the library
        // before play is called.
        PlayReportingJobsTest.load(LATEST);
        service = Robolectric.buildService(MusicService.class).create();
        // The controller sits in the service's private field "player"; renaming that field breaks
        // these tests here.
        controller = ReflectionHelpers.getField(service.get(), "player");
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    // Calls the session callback directly, as a media controller would, with the playlist as the
    // category extra.
    private void play(String mediaId) {
        Bundle extras = new Bundle();
        extras.putString("CATEGORY_ID", LATEST);
        controller.getSessionCallback().onPlayFromMediaId(mediaId, extras);
    }

    // Reads CAST_NAME from the service's private session extras. It is null when no session is
    // active.
    private String castName() {
        return ReflectionHelpers.<Bundle>getField(service.get(), "sessionExtras").getString("CAST_NAME");
    }

    /** Runs the main looper in small steps, so the local player keeps up with the clock. */
    private static void runUntilClock(Callable<Boolean> done) throws Exception {
        // Steps of 20 ms keep each jump of the clock small enough for the local player to follow.
        PlayerScreen.waitFor(Duration.ofMillis(20), done);
    }

    @Test
    public void aSessionMovesPlaybackToTheReceiverAndItsEndBringsItBackWhereItWas() throws Exception {
        play("t1a");
        // About three seconds of local play give a nonzero position to carry over to the receiver.
        runUntilClock(() -> controller.getPlayer().getCurrentPosition() >= 3000);
        int localPosition = controller.getPlayer().getCurrentPosition();

        // The checks that follow run without idling, so the switch to CastPlayback and the cast
        // name must already be in place when startSession returns.
        sessions.startSession(receiver);

        assertEquals(app.getString(R.string.cast_application_id),
                CastShadows.ShadowCastContext.options.getReceiverApplicationId());
        assertEquals("Living Room", castName());
        assertTrue(controller.getPlayer() instanceof CastPlayback);
        runUntil(() -> "PLAYING".equals(receiver.getPlayerState()));
        // The receiver's first request must be the LOAD. It carries the local position in seconds,
        // so 3020 ms becomes about 3.02, checked within one second.
        JSONObject load = receiver.getRequests().get(0);
        assertEquals("LOAD", load.getString("type"));
        assertEquals(localPosition / 1000.0, load.getDouble("currentTime"), 1);
        JSONObject media = receiver.getMedia();
        // The receiver streams from the serve URL built for the track id, and the item id travels
        // in customData alongside the metadata.
        assertEquals(MusicUtils.buildServeUrl("t1a"), media.getString("contentId"));
        assertEquals("audio/mpeg", media.getString("contentType"));
        assertEquals("BUFFERED", media.getString("streamType"));
        assertEquals("Paper Lanterns", media.getJSONObject("metadata").getString("title"));
        assertEquals("Vela North", media.getJSONObject("metadata").getString("albumName"));
        assertEquals("t1a", media.getJSONObject("customData").getString("ITEM_ID"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlayerState());
        // 214000 ms is the track's 214 seconds, as reported by the cast player.
        assertEquals(214000, controller.getPlayer().getDuration());

        MediaSessionCompat.Callback session = controller.getSessionCallback();
        // Each control goes through the session callback. The test waits for the receiver's state
        // to follow before sending the next command, so the commands reach the receiver in order.
        session.onPause();
        runUntil(() -> "PAUSED".equals(receiver.getPlayerState()));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlayerState());
        session.onSeekTo(100000);
        // A seek to 100000 ms shows up at the receiver as 100 seconds.
        runUntil(() -> receiver.getPosition() == 100);
        session.onPlay();
        runUntil(() -> "PLAYING".equals(receiver.getPlayerState()));
        // Ten seconds play on the receiver, so the position to bring back is 100 + 10 = 110
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        sessions.endCurrentSession(false);

        assertNull(castName());
        assertTrue(controller.getPlayer() instanceof LocalPlayback);
        // The local player comes back holding the receiver's last position, 110000 ms, with the
        // same track and paused rather than playing.
        assertEquals(110000, controller.getPlayer().getPosition());
        assertEquals("t1a", controller.getPlayer().getMediaId());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlayerState());
    }

    @Test
    public void theNotificationsStopCastingActionEndsTheSessionAndTheReceiversPlayer() throws Exception {
        // Here the session is up before play, so the track goes straight to the receiver without
        // playing locally first.
        sessions.startSession(receiver);
        play("t3c");
        runUntil(() -> "PLAYING".equals(receiver.getPlayerState()));
        // Sends a start command so the service raises its foreground notification, which the
        // shadow then records.
        service.get().onStartCommand(new Intent(app, MusicService.class), 0, 1);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.casting_to_device, "Living Room"),
                notification.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // The stop-casting action is found by the action string saved in its PendingIntent.
        Notification.Action stop = null;
        for (Notification.Action action : notification.actions) {
            if ("com.zenvitra.android.STOP_CASTING".equals(shadowOf(action.actionIntent).getSavedIntent().getAction())) {
                stop = action;
            }
        }
        // The compact view shows the player's own buttons, pause among them, not stop casting.
        List<String> compact = new ArrayList<>();
        // EXTRA_COMPACT_ACTIONS holds indexes into notification.actions, mapped here to their
        // intent actions.
        for (int index : notification.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS)) {
            compact.add(shadowOf(notification.actions[index].actionIntent).getSavedIntent().getAction());
        }
        assertTrue(compact.contains("com.zenvitra.android.PAUSE"));
        assertFalse(compact.contains("com.zenvitra.android.STOP_CASTING"));
        // Sending the PendingIntent only records a service start under Robolectric. The loop below
        // therefore hands each recorded intent to onStartCommand itself, until none is left.
        stop.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent start = shadowOf(app).getNextStartedService(); start != null; start = shadowOf(app).getNextStartedService()) {
            service.get().onStartCommand(start, 0, 2);
        }

        // Stopping casting also stops the receiver's player, leaving it IDLE, and playback falls
        // back to a LocalPlayback.
        assertEquals("IDLE", receiver.getPlayerState());
        assertNull(castName());
        assertTrue(controller.getPlayer() instanceof LocalPlayback);
    }
}
