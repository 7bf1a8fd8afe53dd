/*
 * A Robolectric AudioTrack shadow whose head position grows with elapsed uptime while playing,
 * capped at the frames written.
 */
package testutil;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack counts each frame written as played at once, so a player's position
 * runs ahead of time. This one plays the frames written at the track's sample rate by the test's
 * clock, as an audio device does. Use with {@code @Config(shadows = PacedAudioTrack.class)}.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack track;
    private long lastUptime = -1;
    /**
     * Kept as a double so fractions carry over: 1 ms at 44100 Hz adds 44.1 frames.
     */
    private double played;

    private void advance() {
        long now = SystemClock.uptimeMillis();
        // Only time spent playing counts; the first call, with lastUptime at -1, just starts the
        // clock.
        if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && lastUptime >= 0) {
            played += (now - lastUptime) * track.getSampleRate() / 1000.0;
        }
        lastUptime = now;
    }

    @Implementation
    @Override
    protected void play() {
        advance();
        super.play();
    }

    @Implementation
    protected void pause() {
        advance();
        // Time up to the pause is counted first, while the state is still playing; then
        // AudioTrack's own pause runs directly.
        Shadow.directlyOn(track, AudioTrack.class, "pause");
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        advance();
        // ShadowAudioTrack counts every frame written, so the head can never pass the data; the
        // cap is stored, so time spent with no data is not made up later.
        played = Math.min(played, super.getPlaybackHeadPosition());
        return (int) played;
    }
}
