/*
 * Base activity that keeps a media browser connected to MusicService while started and shows the
 * playback controls fragment only while there is playback. onStart finds and hides the fragment,
 * then connects. On connection a media controller is installed, and its metadata and state changes
 * keep showing or hiding the controls. onStop detaches the callback and disconnects, and
 * subclasses can react through onMediaControllerReady.
 */
package app.playback3;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import logging.Logger;

import com.zenvitra.android.R;
import com.zenvitra.android.musicplayer.service.MusicService;
import com.zenvitra.android.ui.BaseNavigationActivity;
import com.zenvitra.android.ui.fragment.PlaybackControlsFragment;

public abstract class PlaybackActivity extends BaseNavigationActivity implements MediaBrowserProvider {
    private PlaybackControlsFragment playbackControls;
    private MediaBrowserCompat mediaBrowser;
    /**
     * Reads mediaBrowser only once connected, after onCreate has set it; if the controller cannot
     * be built, the controls stay hidden.
     */
    private final MediaBrowserCompat.ConnectionCallback mediaBrowserCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            try {
                connectMediaController(mediaBrowser.getSessionToken());
            } catch (RemoteException e) {
                Logger.d(e, "could not connect media controller");
                hidePlaybackControls();
            }
        }
    };
    /**
     * Both events rerun the same check, so visibility follows the latest metadata or state.
     */
    private final MediaControllerCompat.Callback mediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (hasActivePlayback()) {
                showPlaybackControls();
            } else {
                hidePlaybackControls();
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (hasActivePlayback()) {
                showPlaybackControls();
            } else {
                hidePlaybackControls();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaBrowser =
                new MediaBrowserCompat(
                        this,
                        new ComponentName(this, MusicService.class),
                        mediaBrowserCallback,
                        null);
    }

    /**
     * Installing the controller on the activity is what lets hasActivePlayback and onStop find it.
     * The callback is registered before the first check so later changes are caught, and
     * onMediaControllerReady runs last, after the fragment is synced.
     */
    private void connectMediaController(MediaSessionCompat.Token token) throws RemoteException {
        MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        MediaControllerCompat.setMediaController(this, mediaController);
        mediaController.registerCallback(mediaControllerCallback);
        // Paired with the clearable command that onStop sends.
        mediaController.sendCommand("CMD_SET_NOTIFICATION_PERSISTENT", null, null);
        if (hasActivePlayback()) {
            showPlaybackControls();
        } else {
            hidePlaybackControls();
        }
        if (playbackControls != null) {
            playbackControls.syncState();
        }

        onMediaControllerReady();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resolved on every start; the layout must hold this fragment, because show and hide pass
        // it without a null check.
        playbackControls =
                (PlaybackControlsFragment)
                        getSupportFragmentManager()
                                .findFragmentById(R.id.fragment_playback_controls);
        if (playbackControls == null) {
            throw new IllegalStateException("Missing playback controls fragment.");
        }
        hidePlaybackControls();

        if (mediaBrowser != null && !mediaBrowser.isConnected()) {
            mediaBrowser.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the callback keeps change events from driving fragment transactions while
        // stopped.
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);
        if (mediaController != null) {
            mediaController.sendCommand("CMD_SET_NOTIFICATION_CLEARABLE", null, null);
            mediaController.unregisterCallback(mediaControllerCallback);
        }
        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
    }

    /**
     * Empty hook; override it to use the controller once it is installed and the controls are
     * synced.
     */
    protected void onMediaControllerReady() {
    }

    protected void showPlaybackControls() {
        // Skipped while finishing; commitAllowingStateLoss lets a callback that lands after state
        // was saved still commit instead of throwing.
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .show(playbackControls)
                    .commitAllowingStateLoss();
        }
    }

    protected void hidePlaybackControls() {
        if (!isFinishing()) {
            getSupportFragmentManager().beginTransaction()
                    .hide(playbackControls)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Paused or stopped playback still counts as active. Only a missing controller, metadata or
     * state, or STATE_ERROR, hides the controls.
     */
    @SuppressLint("SwitchIntDef")
    protected boolean hasActivePlayback() {
        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(this);

        return mediaController != null
                && mediaController.getMetadata() != null
                && mediaController.getPlaybackState() != null
                && mediaController.getPlaybackState().getState() != PlaybackStateCompat.STATE_ERROR;
    }

    @Override
    public MediaBrowserCompat getMediaBrowser() {
        return mediaBrowser;
    }
}
