/*
 * Plays library items on the device through a CachingMediaPlayer, adding audio focus handling from
 * AudioFocusHandler to the Playback contract. load requests focus, registers a noisy-audio
 * receiver, and either resumes the paused player or prepares a new one. The player's reports come
 * back through onStateChanged and, once buffering or ready, pass through onFocusStateChanged,
 * which starts playback only when focus is held and resumeOnFocus is set. pause and stop save the
 * position, abandon focus, unregister the receiver and free the Wi-Fi lock, with stop also
 * releasing the player; state changes go to the Playback callback.
 */
package app.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import logging.Logger;
import app.media.MediaLibrary;
import app.util.NetworkUtils;

import com.zenvitra.android.musicplayer.service.MusicService;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.io.IOException;

/**
 * A class that implements local media playback using ExoPlayer.
 */
public class LocalPlayback extends AudioFocusHandler implements Playback, ExoMediaPlayer.PlayerListener {

    private Callback callback;
    private int state;
    private CachingMediaPlayer player;
    private volatile String mediaId;
    /**
     * Saved position in ms; the point playback resumes from when focus returns.
     */
    private volatile int position;
    /**
     * -1 until the player first reports buffering or ready for a new item.
     */
    private volatile int duration;
    private volatile boolean autoResume = false;

    private final MediaLibrary repository;
    private final MusicService service;
    private final WifiManager.WifiLock wifiLock;

    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Set by load and by a non-ducking focus loss while playing; onFocusStateChanged consumes it
     * to start playback once focus is held, and isPlaying reports true while it is set.
     */
    private boolean resumeOnFocus;
    private volatile boolean receiverRegistered;

    private BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When output becomes noisy during playback, a pause command is sent to MusicService
            // instead of calling pause here.
            if(AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                if(isPlaying()) {
                    Intent commandIntent = new Intent(context, MusicService.class);
                    commandIntent.setAction("com.zenvitra.android.ACTION_CMD");
                    commandIntent.putExtra("CMD_NAME", "com.zenvitra.android.PAUSE");
                    ContextCompat.startForegroundService(service, commandIntent);
                }
            }
        }
    };

    public LocalPlayback(MusicService service, MediaLibrary repository) {
        super(service);
        this.service = service;
        this.repository = repository;

        WifiManager wifiManager = (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "com.example.android.LOCAL_PLAYBACK_LOCK");
        wifiLock.setReferenceCounted(false);
        state = 0; // none
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // Idle maps to none. Buffering saves the position and then shares the ready path, which
        // stores the duration, picks playing or paused from playWhenReady and applies focus.
        switch (playbackState) {
            case 1: // idle
                state = 0; // none
                notifyState();
                break;
            case 2: // buffering
                updatePosition();
                // falls through
            case 3: // ready
                duration = (int) player.getDuration();
                state = (playWhenReady) ? 3 : 2; // playing : paused
                onFocusStateChanged();
                break;
            case 4: // ended
                // With autoResume, reaching the end seeks back to 0 instead of reporting
                // completion.
                if(autoResume && player != null) {
                    player.seekTo(0);
                } else if(callback != null) {
                    callback.onCompletion();
                }
                break;
            default:
                Logger.debug("State default : " + playbackState);
                break;
        }
    }

    @Override
    public void onError(Exception e) {
        Logger.error(e, "Error during playback");
        if(callback != null) {
            // Whole error handling runs only with a callback set. An ExoPlaybackException on a cached item
            // deletes the entire cache and loads the same id again. An uncached item reports
            // error_playback with the error's code.
            if(e instanceof ExoPlaybackException) {
                if(player.isCached(mediaId)) {
                    Logger.warn("Error while playing cached media, deleting cache...");
                    player.clearCache();
                    callback.onError("error_silent", 0);
                    load(getMediaId());
                } else {
                    callback.onError("error_playback", ((ExoPlaybackException)e).errorCode);
                }
            } else {
                callback.onError("error_silent", 0);
            }
        }
    }

    @Override
    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    @Override
    public void updatePosition() {
        position = getCurrentPosition();
    }

    @Override
    public void stop(boolean notifyListeners) {
        state = 1; // stopped
        if (notifyListeners) {
            notifyState();
        }
        // Read before releasePlayer nulls the player; afterwards getCurrentPosition would only
        // return the saved value.
        updatePosition();
        abandonFocus();
        unregisterNoisyReceiver();
        releasePlayer(true);
    }

    @Override
    public void pause() {
        // Only a playing state pauses the player and drops focus; from other states this just
        // marks paused and notifies. releasePlayer(false) keeps the player and only frees the
        // Wi-Fi lock.
        if(state == 3) {
             if (player != null && player.isPlaying()) {
                 Logger.debug("Pause media playback");
                 updatePosition();
                 player.pause();
             }
            releasePlayer(false);
            abandonFocus();
        }
        state = 2; // paused
        notifyState();
        unregisterNoisyReceiver();
    }

    @Override
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    @Override
    public void seekTo(int position) {
        this.position = position;
        if(player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void start() { }

    @Override
    public void load(String mediaId) {
        // resumeOnFocus lets the next onFocusStateChanged with focus held start playback;
        // requestFocus itself does not call it.
        resumeOnFocus = true;
        requestFocus();
        registerNoisyReceiver();

        // A new id resets position and duration; the same id keeps the saved position for
        // resuming.
        boolean newMedia = !TextUtils.equals(mediaId, this.mediaId);
        if(newMedia) {
            position = 0;
            duration = -1;
            this.mediaId = mediaId;
        }
        // A paused player on the same item resumes in place through onFocusStateChanged, without
        // preparing again.
        if ((state == 2 && !newMedia) && player != null) {
            onFocusStateChanged();
        } else {
            releasePlayer(false);
            // Marked stopped while preparing; the player's reports then move it to playing or
            // paused.
            state = 1; // stopped
            try{
                preparePlayer(mediaId);
                Logger.debug("Prepare media playback");
                wifiLock.acquire();
            } catch(IOException e) {
                notifyState();
                Logger.warn("Play media failed. id=" + mediaId);
                if(callback != null) {
                    callback.onError("error_silent", 0);
                }
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // True while a resume is pending, even before the player has started.
        return resumeOnFocus || (player != null && player.isPlaying());
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public int getCurrentPosition() {
        return player != null ? (int) player.getCurrentPosition() : position;
    }

    @Override
    public boolean isAutoResume() {
        return autoResume;
    }

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A full or transient loss while playing sets resumeOnFocus so regained focus restarts
        // playback; a duck leaves it alone because playback goes on at lower volume.
        if(focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {

            boolean duckNotification = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;

            if(state == 3 && !duckNotification) {
                resumeOnFocus = true;
            }
        }
        super.onAudioFocusChange(focusChange);
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void onFocusStateChanged() {
        // Example: focus 0 while playing calls pause, which notifies on its own, so this returns
        // early. Focus 1 sets volume 0.2, focus 2 sets 1.0.
        if(focusState == 0) { // no focus
            if(state == 3)  {
                pause();
                return;
            }
        } else {
            if(player != null) {
                boolean ducking = focusState == 1;
                player.setVolume(ducking ? 0.2f : 1.0f);
            }
            if(resumeOnFocus) {
                if(player != null && !player.isPlaying()) {
                    // Seeks only when the saved position differs from the player's, then starts
                    // playback.
                    if(position != player.getCurrentPosition()) {
                        player.seekTo(position);
                        Logger.debug("Start media playback at position: " + position);
                    }
                    player.play();
                    state = 3; // playing
                }
                resumeOnFocus = false;
            }
        }
        notifyState();
    }

    private void notifyState() {
        if (callback != null) {
            callback.onStateChanged(state);
        }
    }

    private void registerNoisyReceiver() {
        if(!receiverRegistered) {
            service.registerReceiver(noisyReceiver, noisyFilter);
            receiverRegistered = true;
        }
    }

    private void preparePlayer(String mediaId) throws IOException {
        if(player == null) {
            // Created on first use and reused across loads until stop releases it.
            player = new CachingMediaPlayer(service.getApplicationContext(), NetworkUtils.getUserAgent(), service.getProxyPort());
            player.setListener(this);
        }
        String mediaUrl = repository.getMediaUri(mediaId);
        player.setDataSource(mediaId, mediaUrl);
        // Starts at 0 here; resuming at the saved position is left to onFocusStateChanged.
        player.seekTo(0);
        player.prepare();
        player.setPlayWhenReady(true);
    }


    private void releasePlayer(boolean removeListener) {
        if(removeListener && player != null) {
            Logger.debug("Release mediaplayer");
            // Detached first: the stop would otherwise report the player's last state back here.
            player.setListener(null);
            player.stop();
            player.release();
            player = null;
        }
        // The Wi-Fi lock is freed whether or not the player is torn down.
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    private void unregisterNoisyReceiver() {
        if(receiverRegistered) {
            try {
                service.unregisterReceiver(noisyReceiver);
            } catch(IllegalArgumentException e) {
                Logger.debug("Undiscovered issue: Could not AudioNoisyReceiver is not registered");
            }
            // Cleared even when unregistering threw, so the next load registers again.
            receiverRegistered = false;
        }
    }

}
