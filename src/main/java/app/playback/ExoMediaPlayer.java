package app.playback;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.metadata.Metadata;

import i4.d2_2;
import i4.j1_2;
import i4.p2_2;
import i4.r_2;
import i4.z1_2;

import java.io.IOException;
import java.util.List;

import k4.b0_2;

import z4.q_2;

/**
 * Wraps one player created in the constructor and reports to a single PlayerListener only when the
 * pair of playWhenReady and playback state actually changes.
 */
public class ExoMediaPlayer implements d2_2.e_2 {

    protected final Context context;
    private final String userAgent;

    // Player states: 1 idle, 2 buffering, 3 ready, 4 ended
    private int playbackState;
    private Uri mediaUri;
    private b0_2 dataSourceFactory;
    private r_2 player;
    private PlayerListener listener;
    private boolean playWhenReady;

    /**
     * Own lifecycle flag, separate from playbackState: 1 after construction, release or error, 2
     * while prepare runs, 3 once prepare has finished.
     */
    private int playerState;

    public interface PlayerListener {
        void onStateChanged(boolean playWhenReady, int playbackState);
        void onError(Exception exception);
    }

    public ExoMediaPlayer(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;

        player = new p2_2.b_2(context).a();
        player.u(this);
        playbackState = 1;
        playerState = 1;
    }

    private void initDataSourceFactory() {
        dataSourceFactory = new b0_2(context, q_2.a);
    }

    /**
     * Repeated events with unchanged values are dropped. The cached pair is updated even with no
     * listener, so a listener set later hears only the next change.
     */
    private void notifyPlaybackState() {
        boolean playWhenReady = player.m();
        int playbackState = getPlaybackState();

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
        // A player that was already prepared is stopped before the new source is set.
        if(playerState == 3) {
            player.stop();
        }
        // Set before notifying so getPlaybackState reports buffering (2) for the whole
        // preparation.
        playerState = 2;
        notifyPlaybackState();
        initDataSourceFactory();
        player.n();
        player.s(0, j1_2.e(mediaUri));
        player.j();
        playerState = 3;
    }

    public void release() {
        playerState = 1;
        player.a();
    }

    public void setVolume(float volume) {
        player.x(dataSourceFactory).n(2)
                .m(volume)
                .l();
    }

    public void seekTo(long positionMs) {
        long durationMs = player.h();
        // -9223372036854775807L marks an unknown duration
        if (durationMs != -9223372036854775807L) {
            // Clamps to the range 0 to duration. For example, 90000 on a 60000 ms track seeks to
            // 60000, and -500 seeks to 0.
            positionMs = Math.max(0, positionMs);
            positionMs = Math.min(getDuration(), positionMs);
        } else {
            // With an unknown duration, any requested position becomes 0.
            positionMs = 0;
        }
        player.w(positionMs);
    }

    public void setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.q(playWhenReady);
    }

    public void play() {
        player.q(true);
    }

    public void pause() {
        player.q(false);
    }

    public void stop() {
        player.stop();
    }

    @Override
    public void j(int playbackState) {
        notifyPlaybackState();
    }

    public long getCurrentPosition() {
        return (player.h() == -9223372036854775807L) ? 0 : player.k();
    }

    public long getDuration() {
        return (player.h() == -9223372036854775807L) ? 0 : player.h();
    }

    /**
     * After prepare, an idle underlying state is still reported as buffering, so listeners never
     * see idle between prepare and the first ready.
     */
    public int getPlaybackState() {
        if(playerState == 2) {
            return 2;
        }
        int playbackState = player.f();
        if(playerState == 3 && playbackState == 1) {
            return 2;
        }
        return playbackState;
    }

    public boolean isPlaying() {
        return player.m();
    }

    @Override
    public void D(z1_2 e) {
        // Back to 1, so the next prepare does not stop the player first.
        playerState = 1;
        if(listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void n(Metadata metadata) {}
    @Override
    public void v(List<s5.b_2> cues) {}
}
