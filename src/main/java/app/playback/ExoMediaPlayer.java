/*
 * Wraps one ExoPlayer behind a simpler play, pause and seek API for a single media URI, and
 * reports state changes and errors to one PlayerListener. setMediaUri must come before prepare,
 * which loads that URI as the only media item. playerState tracks this wrapper's own lifecycle (1
 * idle, 2 preparing, 3 prepared). getPlaybackState combines it with the player's state, and
 * notifyPlaybackState forwards only changes of play-when-ready or of that combined state.
 */
package app.playback;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;

import java.io.IOException;
import java.util.List;

public class ExoMediaPlayer implements Player.Listener {

    protected final Context context;
    private final String userAgent;

    // Player states: 1 idle, 2 buffering, 3 ready, 4 ended
    private int playbackState;
    private Uri mediaUri;
    private MediaCodecAudioRenderer dataSourceFactory;
    private ExoPlayer player;
    private PlayerListener listener;
    /**
     * With playbackState, the last values sent to the listener; used to drop repeated
     * notifications.
     */
    private boolean playWhenReady;

    /**
     * Wrapper lifecycle: 1 idle or released, 2 preparing, 3 prepared; separate from the player's
     * own state.
     */
    private int playerState;

    public interface PlayerListener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception exception);
    }

    public ExoMediaPlayer(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;

        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
        playbackState = 1;
        playerState = 1;
    }

    private void initDataSourceFactory() {
        dataSourceFactory = new MediaCodecAudioRenderer(context, MediaCodecSelector.DEFAULT);
    }

    private void notifyPlaybackState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();

        // Example: after a notify of (true, 3), a READY player with playWhenReady false sends one
        // onStateChanged(false, 3); an identical next call sends nothing.
        if (this.playWhenReady != playWhenReady || this.playbackState != playbackState) {
            if(listener != null) {
                listener.onStateChanged(playWhenReady, playbackState);
            }

            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;
        }
    }

    public void prepare() throws IOException{
        if(mediaUri == null) {
            throw new IOException("Set media data source before calling AudioMediaPlayer.prepare()");
        }
        // A player prepared before is stopped first, so the new URI replaces the old one.
        if(playerState == 3) {
            player.stop();
        }
        // Setting 2 before notifying makes listeners see buffering at once, before the player
        // reports anything.
        playerState = 2;
        notifyPlaybackState();
        initDataSourceFactory();
        player.clearMediaItems();
        player.addMediaItem(0, MediaItem.fromUri(mediaUri));
        player.prepare();
        // ExoPlayer prepares asynchronously; 3 means preparation was requested, and readiness
        // arrives later through onPlaybackStateChanged.
        playerState = 3;
    }

    public void release() {
        playerState = 1;
        player.release();
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    public void seekTo(long positionMs) {
        long durationMs = player.getDuration();
        // -9223372036854775807L marks an unknown duration
        if (durationMs != -9223372036854775807L) {
            // Example: on a 180000 ms track, a request of -500 becomes 0 and 200000 becomes
            // 180000.
            positionMs = Math.max(0, positionMs);
            positionMs = Math.min(getDuration(), positionMs);
        } else {
            positionMs = 0;
        }
        player.seekTo(positionMs);
    }

    public void setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void stop() {
        // Back to 1, so the idle state that follows is reported as idle, not buffering.
        playerState = 1;
        player.stop();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        notifyPlaybackState();
    }

    public long getCurrentPosition() {
        // Returns 0 while the duration is unknown, matching getDuration.
        return (player.getDuration() == -9223372036854775807L) ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return (player.getDuration() == -9223372036854775807L) ? 0 : player.getDuration();
    }

    public int getPlaybackState() {
        if(playerState == 2) {
            return 2;
        }
        int playbackState = player.getPlaybackState();
        // While prepared (3), a player idle state is reported as buffering. After stop, release or
        // an error playerState is 1, so idle passes through unchanged.
        if(playerState == 3 && playbackState == 1) {
            return 2;
        }
        return playbackState;
    }

    public boolean isPlaying() {
        // Reflects only the play-when-ready flag, so it is true while buffering or before prepare
        // if play was requested.
        return player.getPlayWhenReady();
    }

    @Override
    public void onPlayerError(PlaybackException e) {
        // Back to idle so the player's following idle state is not reported as buffering.
        playerState = 1;
        if(listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void onMetadata(Metadata metadata) {}
    @Override
    public void onCues(List<Cue> cues) {}
}
