package com.zenvitra.android.musicplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.CastShadows.runUntil;

import android.app.Application;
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

import java.time.Duration;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CastShadows.ShadowPlayServices.class, CastShadows.ShadowCastContext.class,
        CastShadows.ShadowSession.class, CastShadows.ShadowCastSession.class})
public class CastJobsTest {
    private static final String LATEST = UriRouter.latestPlaylistUri.toString();
    private static ApiServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInSessionManager sessions = new StandInSessionManager(app);
    private final StandInReceiver receiver = new StandInReceiver("Living Room");
    private MusicService service;
    private MediaPlaybackController controller;
    private MediaSessionCompat.Callback session;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer();
        server.start(0);
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("zenvitra.api.url", base + "/api");
        System.setProperty("zenvitra.stream.url", base);
        System.setProperty("zenvitra.partner.url", base + "/partner");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startService() throws Exception {
        CastShadows.ShadowCastContext.sessionManager = sessions;
        PlayReportingJobsTest.load(LATEST);
        service = Robolectric.buildService(MusicService.class).create().get();
        controller = ReflectionHelpers.getField(service, "player");
        session = controller.getSessionCallback();
    }

    private void play(String mediaId) {
        Bundle extras = new Bundle();
        extras.putString("CATEGORY_ID", LATEST);
        session.onPlayFromMediaId(mediaId, extras);
    }

    private String castName() {
        return ReflectionHelpers.<Bundle>getField(service, "sessionExtras").getString("CAST_NAME");
    }

    @Test
    public void aSessionMovesPlaybackToTheReceiverAndItsEndBringsItBackWhereItWas() throws Exception {
        // Local playback saves its position when asked, as LocalPlayback does.
        controller.switchPlayer(new PlayReportingJobsTest.ClockPlayback() {
            private int saved;
            @Override public void updatePosition() {
                saved = getCurrentPosition();
            }
            @Override public int getPosition() {
                return saved;
            }
        }, false);
        play("t1a");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));

        sessions.startSession(receiver);

        assertEquals(app.getString(R.string.cast_application_id),
                CastShadows.ShadowCastContext.options.getReceiverApplicationId());
        assertEquals("Living Room", castName());
        assertTrue(controller.getPlayer() instanceof CastPlayback);
        runUntil(() -> "PLAYING".equals(receiver.getPlayerState()));
        JSONObject load = receiver.getRequests().get(0);
        assertEquals("LOAD", load.getString("type"));
        assertEquals(40, load.getDouble("currentTime"), 0);
        JSONObject media = receiver.getMedia();
        assertEquals(MusicUtils.buildServeUrl("t1a"), media.getString("contentId"));
        assertEquals("audio/mpeg", media.getString("contentType"));
        assertEquals("BUFFERED", media.getString("streamType"));
        assertEquals("Paper Lanterns", media.getJSONObject("metadata").getString("title"));
        assertEquals("Vela North", media.getJSONObject("metadata").getString("albumName"));
        assertEquals("t1a", media.getJSONObject("customData").getString("ITEM_ID"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlayerState());
        assertEquals(214000, controller.getPlayer().getDuration());

        session.onPause();
        runUntil(() -> "PAUSED".equals(receiver.getPlayerState()));
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlayerState());
        session.onSeekTo(100000);
        runUntil(() -> receiver.getPosition() == 100);
        session.onPlay();
        runUntil(() -> "PLAYING".equals(receiver.getPlayerState()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        sessions.endCurrentSession(false);

        assertNull(castName());
        assertTrue(controller.getPlayer() instanceof LocalPlayback);
        assertEquals(110000, controller.getPlayer().getPosition());
        assertEquals("t1a", controller.getPlayer().getMediaId());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlayerState());
    }

    @Test
    public void theNotificationsStopCastingEndsTheSessionAndTheReceiversPlayer() throws Exception {
        sessions.startSession(receiver);
        play("t3c");
        runUntil(() -> "PLAYING".equals(receiver.getPlayerState()));
        // The notification's receiver is registered when the service starts.
        service.onStartCommand(new Intent(app, MusicService.class), 0, 1);

        app.sendBroadcast(new Intent("com.zenvitra.android.STOP_CASTING").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent command = shadowOf(app).getNextStartedService();
        while (command != null && command.getStringExtra("CMD_NAME") == null) {
            command = shadowOf(app).getNextStartedService();
        }
        service.onStartCommand(command, 0, 2);

        assertEquals("IDLE", receiver.getPlayerState());
        assertNull(castName());
        assertTrue(controller.getPlayer() instanceof LocalPlayback);
    }
}
