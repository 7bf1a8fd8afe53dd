/*
 * Tracks this component's audio focus as a small integer and keeps it in step with the system
 * AudioManager. requestFocus and abandonFocus change the state only when the system grants the
 * request. onAudioFocusChange maps system callbacks to focused, ducked or no focus, then calls
 * onFocusStateChanged so a subclass can react; subclasses read the protected focusState directly.
 */
package app.playback;

import android.content.Context;
import android.media.AudioManager;

import com.zenvitra.android.musicplayer.service.MusicService;

public abstract class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;
    // 0: no focus, 1: ducked, 2: focused
    protected int focusState;

    public AudioFocusHandler(MusicService musicService) {
        focusState = 0;
        audioManager = (AudioManager) musicService.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            focusState = 2;
        } else if(focusChange == AudioManager.AUDIOFOCUS_LOSS ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            boolean canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            focusState = canDuck ? 1 : 0;
        }
        // Called for every change, including gain types not matched above, which leave focusState
        // untouched.
        onFocusStateChanged();
    }

    /**
     * Releases focus only when it is fully held; a ducked state (1) is left as is, and a refused
     * abandon keeps focusState at 2.
     */
    protected void abandonFocus() {
        if(focusState == 2) {
            int result = audioManager.abandonAudioFocus(this);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = 0;
            }
        }
    }

    /**
     * Skips the system call when focus is already held; a refused request leaves the state
     * unchanged, and onFocusStateChanged is not called from here.
     */
    protected void requestFocus() {
        if(focusState != 2) {
            int result = audioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                focusState = 2;
            }
        }
    }

    protected abstract void onFocusStateChanged();


}
