/*
 * Drives the app under Robolectric with a local ApiServer, a MusicService bound as for a
 * MediaBrowser, and MusicPlayerActivity opened on one artist. Tests act by tapping rows, sending
 * transport controls, firing notification actions and sending media-button intents. They watch
 * state through the activity's MediaControllerCompat for metadata and playback state, and through
 * the service's private Playback for position. Every wait goes through await, so the clock keeps
 * moving and audio actually advances. Stopping the server mid-test cuts off the network.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;
import app.playback2.UriRouter;
import com.zenvitra.android.R;
import com.zenvitra.android.musicplayer.service.MusicService;
import com.zenvitra.android.ui.FullScreenPlayerActivity;
import com.zenvitra.android.ui.MusicPlayerActivity;
import files.CacheFiles;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testutil.PacedAudioTrack;
import testutil.SessionService;
import testutil.PlayerScreen;
import java.util.concurrent.Callable;

/**
 * A track tapped on the main screen plays through MusicService, ExoPlayer and the cache proxy from
 * the stand-in server's WAV audio, and the players, media buttons and notification act on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionService.Session.class, SessionService.Controller.class,
        SessionService.Controls.class, PacedAudioTrack.class})
public class PlaybackJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private ServiceController<MusicService> service;
    private MusicPlayerActivity main;

    /** The server, and the service bound the way the system binds it for a MediaBrowser. */
    @Before
    public void setUp() throws Exception {
        server = PlayerScreen.startServer();
        service = PlayerScreen.bind(Robolectric.buildService(MusicService.class).create());
    }

    @After
    public void tearDown() {
        // The service is destroyed before the server stops. A test that replaces service leaves
        // the new one here to be destroyed.
        service.destroy();
        server.stop();
    }

    /** Waits with the clock moving on, so the player keeps up with it. */
    static void await(Callable<Boolean> done) throws Exception {
        PlayerScreen.waitFor(Duration.ofMillis(20), done);
    }

    private Playback player() {
        // Read through reflection on every call, so it returns whatever player the controller
        // holds at that moment.
        return ReflectionHelpers.<MediaPlaybackController>getField(service.get(), "player").getPlayer();
    }

    private MediaControllerCompat controller() {
        // Null until the activity has connected to the session, which is why openArtist waits for
        // it.
        return MediaControllerCompat.getMediaController(main);
    }

    private String playingId() {
        MediaControllerCompat controller = controller();
        // Null while the session has no metadata, so callers write mediaId.equals(playingId()).
        return controller.getMetadata() == null ? null : controller.getMetadata().getDescription().getMediaId();
    }

    /** Opens an artist's tracks (t1a, t2b, t7g) on the main screen. */
    private void openArtist() throws Exception {
        main = Robolectric.buildActivity(MusicPlayerActivity.class, new Intent(app, MusicPlayerActivity.class)
                .setAction("com.zenvitra.android.OPEN_CATEGORY")
                .putExtra("com.zenvitra.android.CATEGORY_ID", UriRouter.buildArtistUri("Vela North").toString()))
                .setup().get();
        // All three rows must be laid out, since tapRow picks children by index and RecyclerView
        // only holds children for rows on screen.
        await(() -> controller() != null && main.findViewById(R.id.list_view) != null
                && ((RecyclerView) main.findViewById(R.id.list_view)).getChildCount() == 3);
    }

    private void tapRow(int row) {
        ((RecyclerView) main.findViewById(R.id.list_view)).getChildAt(row).findViewById(R.id.overlay).performClick();
    }

    private void tapTrack(int row) throws Exception {
        openArtist();
        tapRow(row);
    }

    /** Waits until the player plays the track, then until its position has moved on a second. */
    private void assertPlays(String mediaId) throws Exception {
        // The media id, a position past zero and the PLAYING state must all hold together before
        // the second wait starts.
        await(() -> mediaId.equals(playingId()) && player().getCurrentPosition() > 0
                && controller().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);
        int position = player().getCurrentPosition();
        // Proves that time moves: a position of 1500 ms, for example, must reach 2500 ms.
        await(() -> player().getCurrentPosition() >= position + 1000);
    }

    private void assertPaused() throws Exception {
        await(() -> controller().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED);
        int position = player().getCurrentPosition();
        // A second of main-looper clock must leave the position unchanged, or playback has not
        // really stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(position, player().getCurrentPosition());
    }

    /** Hands the service the start intents sent to it, as the system does. */
    private void deliverStartIntents() {
        // Drains every intent started at the service so far and gives each one start id 1.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            service.get().onStartCommand(intent, 0, 1);
        }
    }

    private static int drawableId(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends a real down and up, 50 ms apart at (10, 10), instead of performClick, so views
        // that react to touch events receive them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void aTappedTrackPlaysAndTheMiniPlayerShowsItAndOpensTheFullScreenPlayer() throws Exception {
        tapTrack(0);

        assertPlays("t1a");
        View miniPlayer = main.findViewById(R.id.fragment_playback_controls);
        assertTrue(miniPlayer.isShown());
        assertEquals(R.drawable.ic_pause, drawableId(miniPlayer.findViewById(R.id.play_pause)));
        ViewPager art = miniPlayer.findViewById(R.id.album_art_pager);
        // One album-art page per queued track, starting on the first, which is the tapped one.
        assertEquals(3, art.getAdapter().getCount());
        assertEquals(0, art.getCurrentItem());

        tap(art.getChildAt(0));
        Intent fullScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenPlayerActivity.class.getName(), fullScreen.getComponent().getClassName());
        MediaDescriptionCompat description = fullScreen.getParcelableExtra("com.zenvitra.android.CURRENT_MEDIA_DESCRIPTION");
        assertEquals("t1a", description.getMediaId());
    }

    @Test
    public void theFullScreenPlayerShowsTheTrackAndGoesNextPreviousPausesAndSeeks() throws Exception {
        tapTrack(0);
        assertPlays("t1a");
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class,
                new Intent(app, FullScreenPlayerActivity.class)).setup().get();
        TextView title = player.findViewById(R.id.title);
        await(() -> "Paper Lanterns".contentEquals(title.getText()));

        player.findViewById(R.id.next).performClick();
        assertPlays("t2b");
        await(() -> "Paper Lanterns (Lowtide Remix)".contentEquals(title.getText()));
        // Within its first 5 s, previous goes back a track.
        player.findViewById(R.id.prev).performClick();
        assertPlays("t1a");

        player.findViewById(R.id.play_pause).performClick();
        assertPaused();
        SeekBar seekBar = player.findViewById(R.id.seek_bar1);
        seekBar.setProgress(60000);
        // setProgress alone is no user drag, so onStopTrackingTouch is called directly, as at the
        // end of a drag. The seek must then land within 100 ms of 60000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        await(() -> Math.abs(player().getCurrentPosition() - 60000) < 100);
        player.findViewById(R.id.play_pause).performClick();
        assertPlays("t1a");
        // A position past 60000 after resuming shows that playback went on from the seek point,
        // not from the start.
        assertTrue(player().getCurrentPosition() > 60000);

        player.findViewById(R.id.repeat).performClick();
        await(() -> drawableId(player.findViewById(R.id.repeat)) == R.drawable.ic_repeat_active_single);
        // The repeat state must show in both the button's drawable and the session extras.
        assertTrue(controller().getExtras().getBoolean("REPEAT"));
    }

    @Test
    public void aQueueItemPickedWhilePausedStartsPlaying() throws Exception {
        tapTrack(0);
        assertPlays("t1a");
        controller().getTransportControls().pause();
        assertPaused();

        // Queue entry 2 is the third track, t7g, picked while playback is paused.
        controller().getTransportControls().skipToQueueItem(controller().getQueue().get(2).getQueueId());

        assertPlays("t7g");
    }

    @Test
    public void aTrackSkippedToWhilePausedInPreviewGetsTheWholePreview() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("setting_playback_preview_duration", "10").commit();
        tapTrack(0);
        assertPlays("t1a");
        Bundle preview = new Bundle();
        preview.putInt("PREVIEW_MODE", 1);
        controller().getTransportControls().sendCustomAction("com.zenvitra.android.ACTION_PREVIEW_MODE", preview);
        // Most of the 10 s is used up on the first track.
        await(() -> player().getCurrentPosition() >= 8000);
        controller().getTransportControls().pause();
        assertPaused();

        controller().getTransportControls().skipToNext();
        assertPlays("t2b");
        // t1a used at least 8 of the 10 preview seconds, leaving under 2. If t2b is still playing
        // at 6000 ms or later, it got a fresh preview. If the track changes first, the wait ends
        // and the next assert fails.
        await(() -> !"t2b".equals(playingId()) || player().getCurrentPosition() >= 6000);

        assertEquals("t2b", playingId());
    }

    @Test
    public void aNotificationActionAndAMediaButtonActOnThePlayingTrack() throws Exception {
        tapTrack(1);
        assertPlays("t2b");
        // Start intents queued during playback are handed to the service before its last
        // foreground notification is read.
        deliverStartIntents();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Paper Lanterns (Lowtide Remix)", shadowOf(notification).getContentTitle().toString());

        PendingIntent pause = null;
        for (Notification.Action action : notification.actions) {
            // Actions are matched by the action of the intent saved in each PendingIntent's
            // shadow; the last match wins.
            if ("com.zenvitra.android.PAUSE".equals(shadowOf(action.actionIntent).getSavedIntent().getAction())) {
                pause = action.actionIntent;
            }
        }
        assertNotNull(pause);
        pause.send();
        assertPaused();

        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // The media button goes in as a start command with start id 2. Idling the main looper lets
        // the service act on it, and any start intents it sends are handled too. Then t7g, the
        // track after t2b, must play.
        service.get().onStartCommand(button, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        deliverStartIntents();
        assertPlays("t7g");
    }

    @Test
    public void aPlayedTrackIsFoundInTheCacheNextTime() throws Exception {
        tapTrack(0);
        assertPlays("t1a");
        // Waits until t1a is in the cache directory before stopping, so once the server is down
        // the replay can only come from the cache.
        await(() -> CacheFiles.findCachedFile(CacheFiles.getCacheDir(app), "t1a") != null);
        controller().getTransportControls().stop();
        await(() -> controller().getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED);

        server.stop();
        tapRow(0);
        assertPlays("t1a");
    }

    @Test
    public void aTrackThatCannotBeFetchedIsSkippedUntilTheQueueEnds() throws Exception {
        openArtist();
        // The server stops before the tap, so no track can be fetched. Each failure skips ahead
        // until t7g, the last track, fails too. The state then becomes an error with
        // error_no_next, and a toast is shown.
        server.stop();
        tapRow(0);

        await(() -> "error_no_next".equals(controller().getPlaybackState().getErrorMessage()));
        assertEquals(PlaybackStateCompat.STATE_ERROR, controller().getPlaybackState().getState());
        assertEquals("t7g", playingId());
        assertEquals(main.getString(R.string.playback_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLastQueueIsSavedAndANewServiceRestoresIt() throws Exception {
        tapTrack(1);
        assertPlays("t2b");
        service.destroy();

        // The new service is created without binding. A controller built from its session token
        // alone must see the saved queue: t2b current, all three tracks, and the saved URI as the
        // category rather than the artist's.
        service = Robolectric.buildService(MusicService.class).create();
        MediaControllerCompat restored = new MediaControllerCompat(app, service.get().getSessionToken());
        await(() -> restored.getMetadata() != null);
        assertEquals("t2b", restored.getMetadata().getDescription().getMediaId());
        assertEquals(3, restored.getQueue().size());
        assertEquals(UriRouter.savedUri.toString(), restored.getExtras().getString("CATEGORY_ID"));
    }
}
