/*
 * Shows one session's state and sends the user's actions back to it. onCreate binds the views,
 * installs the pager and seek bar listeners and shows any description from the intent. onStart
 * connects the media browser; once it connects, connectToSession attaches a MediaControllerCompat
 * to the activity, reads the current values and registers for changes. Every update flows through
 * updateMetadata, updatePlaybackState, updateModes and updateQueue, which share
 * currentDescription, lastPlaybackState and the preview fields. Controls find the controller
 * through getController, so they do nothing before the first connection. onStop stops the progress
 * timer, unregisters and disconnects.
 */
package com.zenvitra.android.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvitra.android.R;
import com.zenvitra.android.musicplayer.service.MusicService;
import com.zenvitra.android.ui.adapter.AlbumArtPagerAdapter;
import com.zenvitra.android.ui.view.BlogExcerptsListView;
import com.zenvitra.android.ui.view.TimerView;

import java.util.List;

import app.playback2.UriRouter;
import app.util.IntentUtils;

/**
 * The player screen for the current track: album art of the queue, title and artist, seek bar,
 * transport, repeat, shuffle, heart and preview timer, the share/buy/track-info actions and the
 * blog posts about the track. It talks to MusicService through its own media browser connection.
 * Started with the track's description in CURRENT_MEDIA_DESCRIPTION, shown until the session
 * reports its metadata.
 */
public class FullScreenPlayerActivity extends AppCompatActivity implements AlbumArtPagerAdapter.OnAlbumArtListener {

    /**
     * These fields are injected by ButterKnife.bind in onCreate and are null before it.
     */
    @BindView(R.id.fullscreen_player)
    RelativeLayout mMainView;
    @BindView(R.id.container)
    FrameLayout mContainer;
    @BindView(R.id.repeat)
    ImageButton mRepeat;
    @BindView(R.id.prev)
    ImageButton mSkipPrev;
    @BindView(R.id.next)
    ImageButton mSkipNext;
    @BindView(R.id.play_pause)
    ImageButton mPlayPause;
    @BindView(R.id.shuffle)
    ImageButton mShuffle;
    @BindView(R.id.rate)
    ImageButton mRate;
    @BindView(R.id.seek_bar1)
    SeekBar mSeekbar;
    @BindView(R.id.timer)
    TimerView mPreviewTimer;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.artist)
    TextView mArtist;
    @BindView(R.id.external_actions_bar)
    LinearLayout mExternalActionsBar;
    @BindView(R.id.album_art_pager)
    ViewPager mAlbumArtPager;

    /**
     * Drawables swapped in to show each on or off state of the buttons.
     */
    @BindDrawable(R.drawable.ic_heart_on)
    Drawable mHeartOnDrawable;
    @BindDrawable(R.drawable.ic_heart_off)
    Drawable mHeartOffDrawable;
    @BindDrawable(R.drawable.ic_repeat_active_single)
    Drawable mRepeatOnDrawable;
    @BindDrawable(R.drawable.ic_repeat)
    Drawable mRepeatOffDrawable;
    @BindDrawable(R.drawable.ic_shuffle_active)
    Drawable mShuffleOnDrawable;
    @BindDrawable(R.drawable.ic_shuffle)
    Drawable mShuffleOffDrawable;
    @BindDrawable(R.drawable.ic_pause)
    Drawable mPauseDrawable;
    @BindDrawable(R.drawable.ic_play)
    Drawable mPlayDrawable;

    /**
     * Looked up by id rather than bound; it gets a new description only when the media id changes.
     */
    private BlogExcerptsListView excerptsView;
    /**
     * Replaced by a new instance on every queue update; null until the first one.
     */
    private AlbumArtPagerAdapter albumArtAdapter;
    /**
     * Created in onCreate, connected in onStart and disconnected in onStop.
     */
    private MediaBrowserCompat mediaBrowser;

    /**
     * The track on screen, first from the intent and then from the session's metadata; rate,
     * share, buy, track info and pager scrolling all act on it.
     */
    private MediaDescriptionCompat currentDescription;
    /**
     * The last state received; it drives the progress extrapolation and the play or pause choice,
     * and stays null until the first state arrives.
     */
    private PlaybackStateCompat lastPlaybackState;
    /**
     * Preview mode as the session extras report it: 1 means the preview countdown runs.
     */
    private int previewMode;
    /**
     * Total preview length handed to the preview timer, narrowed to int there.
     */
    private long previewDuration;
    /**
     * Same rule as the mini player: a queue selection is sent only when a user drag ends on
     * another page.
     */
    private int dragStartPage = -1;
    /**
     * True while the user holds the seek bar thumb, so the timed updates do not pull the thumb
     * away from the finger.
     */
    private boolean seeking;

    /**
     * Created with the looper of the thread that builds the activity, the main thread, so
     * progressTask runs where views may be changed.
     */
    private final Handler progressHandler = new Handler();
    /**
     * Reposts itself every 1000 ms until removed; updatePlaybackState and onStop remove it.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, 1000);
        }
    };

    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                @Override
                public void onConnected() {
                    // The session token exists only once the browser is connected, so the
                    // controller is built here.
                    connectToSession(mediaBrowser.getSessionToken());
                }
            };

    private final MediaControllerCompat.Callback controllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            updatePlaybackState(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata is ignored, so the last track stays on screen.
            if (metadata != null) {
                updateMetadata(metadata);
            }
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            // Custom session events: a queue change rebuilds the pager from the controller's
            // queue, and an extras change rereads repeat, shuffle and preview mode from the
            // event's extras.
            if ("com.zenvitra.android.QUEUE_CHANGED".equals(event)) {
                updateQueue(getController() != null ? getController().getQueue() : null);
            } else if ("com.zenvitra.android.EXTRAS_CHANGED".equals(event)) {
                updateModes(extras);
            }
        }
    };

    /**
     * Returns the controller attached by connectToSession, or null before the first connection.
     */
    private MediaControllerCompat getController() {
        return MediaControllerCompat.getMediaController(this);
    }

    private MediaControllerCompat.TransportControls getTransportControls() {
        MediaControllerCompat controller = getController();
        return controller != null ? controller.getTransportControls() : null;
    }

    private void connectToSession(MediaSessionCompat.Token token) {
        MediaControllerCompat controller = new MediaControllerCompat(this, token);
        // Attaching the controller to the activity is what lets getController and
        // getTransportControls find it later.
        MediaControllerCompat.setMediaController(this, controller);
        controller.registerCallback(controllerCallback);

        // The callback only reports later changes, so the current values are read once here.
        updateModes(controller.getExtras());
        // updateQueue and updateMetadata both scroll the pager, so whichever runs last lands it on
        // the current track.
        updateQueue(controller.getQueue());
        if (controller.getMetadata() != null) {
            updateMetadata(controller.getMetadata());
        }
        // A null state is ignored inside updatePlaybackState, leaving the controls as they were.
        updatePlaybackState(controller.getPlaybackState());
    }

    /**
     * Used by both the intent path and the metadata path, so when the metadata later reports the
     * same media id as the intent, the text is replaced without loading the posts again.
     */
    private void updateDescription(MediaDescriptionCompat description) {
        // The blog posts are fetched again only when the track changes.
        boolean newTrack = currentDescription == null
                || !TextUtils.equals(currentDescription.getMediaId(), description.getMediaId());
        currentDescription = description;
        mTitle.setText(description.getTitle());
        mArtist.setText(description.getSubtitle());
        // Shown as soon as any description arrives; nothing here hides it again.
        mExternalActionsBar.setVisibility(View.VISIBLE);
        if (newTrack) {
            excerptsView.bindMetadata(description);
        }
    }

    private void updateMetadata(MediaMetadataCompat metadata) {
        updateDescription(metadata.getDescription());
        // The duration becomes the seek bar's maximum, so progress and seekTo use the same unit;
        // the long is narrowed to int.
        mSeekbar.setMax((int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        // Any positive value of this custom key counts as hearted; a missing key reads as 0.
        boolean hearted = metadata.getLong("com.zenvitra.android.HEART_RATING") > 0;
        mRate.setImageDrawable(hearted ? mHeartOnDrawable : mHeartOffDrawable);
        // A new track may sit on another page, so the pager follows it.
        scrollToCurrentItem();
    }

    private void updatePlaybackState(PlaybackStateCompat state) {
        if (state == null) {
            return;
        }
        lastPlaybackState = state;

        // Only an error whose message is exactly "error_playback" raises a toast; other errors
        // just update the controls.
        if (state.getState() == PlaybackStateCompat.STATE_ERROR && "error_playback".equals(state.getErrorMessage())) {
            Toast.makeText(this, R.string.playback_error, Toast.LENGTH_SHORT).show();
        }

        // Buffering counts as playing, so the button offers pause while the stream loads.
        boolean playing = state.getState() == PlaybackStateCompat.STATE_PLAYING
                || state.getState() == PlaybackStateCompat.STATE_BUFFERING;
        mPlayPause.setImageDrawable(playing ? mPauseDrawable : mPlayDrawable);
        // The skip buttons follow the actions the session advertises; a state without
        // ACTION_SKIP_TO_NEXT, for example, disables next.
        mSkipPrev.setEnabled((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0);
        mSkipNext.setEnabled((state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0);

        // The position moves on its own only while playing, so only then is it redrawn every
        // second.
        progressHandler.removeCallbacks(progressTask);
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING) {
            progressHandler.post(progressTask);
        } else {
            // When not playing, one redraw shows the frozen position and no timer runs.
            updateProgress();
        }
    }

    private void updateModes(Bundle extras) {
        if (extras == null) {
            return;
        }
        // Missing keys read as false or 0, so a bundle without them shows repeat, shuffle and
        // preview mode as off.
        mRepeat.setImageDrawable(extras.getBoolean("REPEAT") ? mRepeatOnDrawable : mRepeatOffDrawable);
        mShuffle.setImageDrawable(extras.getBoolean("SHUFFLE") ? mShuffleOnDrawable : mShuffleOffDrawable);
        previewMode = extras.getInt("PREVIEW_MODE");
        previewDuration = extras.getLong("PREVIEW_DURATION");
        // The preview timer depends on the new mode, so progress is redrawn at once.
        updateProgress();
    }

    private void updateQueue(List<MediaSessionCompat.QueueItem> queue) {
        // A fresh adapter is attached before any items are added, so the old pages are always
        // dropped and a null queue leaves the pager empty.
        albumArtAdapter = new AlbumArtPagerAdapter(this, R.layout.album_art_list_item);
        albumArtAdapter.setListener(this);
        mAlbumArtPager.setAdapter(albumArtAdapter);
        if (queue != null) {
            for (MediaSessionCompat.QueueItem item : queue) {
                albumArtAdapter.addItem(new MediaBrowserCompat.MediaItem(item.getDescription(),
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
            albumArtAdapter.notifyDataSetChanged();
            scrollToCurrentItem();
        }
    }

    /**
     * Looks up the current media id among the pager's items; when it is absent (-1) the pager
     * stays where it is.
     */
    private void scrollToCurrentItem() {
        if (albumArtAdapter != null && currentDescription != null) {
            int position = albumArtAdapter.indexOfItem(currentDescription.getMediaId());
            if (position >= 0) {
                mAlbumArtPager.setCurrentItem(position);
            }
        }
    }

    /**
     * The position is extrapolated from the last state: while playing, the time since its update
     * times the speed is added.
     */
    private void updateProgress() {
        if (lastPlaybackState == null) {
            return;
        }
        // Example: position 30000, last update 2000 ms ago and speed 1.0 give 32000. In any other
        // state the stored position is used as it is.
        long position = lastPlaybackState.getPosition();
        if (lastPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            long elapsed = SystemClock.elapsedRealtime() - lastPlaybackState.getLastPositionUpdateTime();
            position += (long) (elapsed * lastPlaybackState.getPlaybackSpeed());
        }
        if (!seeking) {
            // Also narrowed to int, to match the maximum set from the duration.
            mSeekbar.setProgress((int) position);
        }
        // Preview mode 1 shows the countdown against previewDuration; any other value resets the
        // timer.
        if (previewMode == 1) {
            mPreviewTimer.updateProgress((int) previewDuration, (int) position);
        } else {
            mPreviewTimer.reset();
        }
    }

    /**
     * Drops the action without notice when no controller is attached yet.
     */
    private void sendCustomAction(String action, Bundle extras) {
        MediaControllerCompat.TransportControls controls = getTransportControls();
        if (controls != null) {
            controls.sendCustomAction(action, extras);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_player);
        // Binding comes first, because the listeners and showIntentDescription below use the bound
        // views.
        ButterKnife.bind(this);
        excerptsView = findViewById(R.id.blog_excerpts);

        // A page change counts as a user skip only if a drag started on another page.
        // setCurrentItem from scrollToCurrentItem never starts a drag, so it sends nothing back.
        // Example: a drag from page 3 that settles on 4 sends skipToQueueItem(4) with the page
        // index, and one that settles back on 3 sends nothing.
        mAlbumArtPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    dragStartPage = mAlbumArtPager.getCurrentItem();
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    int page = mAlbumArtPager.getCurrentItem();
                    if (dragStartPage >= 0 && dragStartPage != page && getTransportControls() != null) {
                        getTransportControls().skipToQueueItem(page);
                    }
                    // Reset, so a later settle that no drag started is ignored.
                    dragStartPage = -1;
                }
            }
        });

        // Progress changes are not acted on while the thumb moves; one seekTo with the final
        // progress is sent when the finger lifts.
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                if (getTransportControls() != null) {
                    getTransportControls().seekTo(seekBar.getProgress());
                }
            }
        });

        // Shown before any connection, so the title appears without waiting for the session.
        showIntentDescription(getIntent());

        // Root hints are null, and the browser only connects in onStart.
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, MusicService.class),
                connectionCallback, null);
    }

    private void showIntentDescription(Intent intent) {
        // A missing extra leaves the screen as it was.
        MediaDescriptionCompat description = intent.getParcelableExtra("com.zenvitra.android.CURRENT_MEDIA_DESCRIPTION");
        if (description != null) {
            updateDescription(description);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls return this intent instead of the first one.
        setIntent(intent);
        showIntentDescription(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Avoids calling connect on a browser that is already connected.
        if (!mediaBrowser.isConnected()) {
            mediaBrowser.connect();
        }
    }

    @Override
    protected void onStop() {
        // Stops the timer, unregisters and then disconnects. The controller stays attached to the
        // activity until connectToSession replaces it after the next connection.
        super.onStop();
        progressHandler.removeCallbacks(progressTask);
        MediaControllerCompat controller = getController();
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
        mediaBrowser.disconnect();
    }

    @Override
    public void onFlingUp(View view, int position) {
        // nothing to do: the player is already full screen
    }

    @Override
    public void onFlingDown(View view, int position) {
        // A downward fling on the album art closes the player.
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        // nothing to do
    }

    @OnClick(R.id.repeat)
    void onClickRepeat() {
        // The icon is not changed here; it changes only when updateModes receives new extras.
        sendCustomAction("com.zenvitra.android.ACTION_REPEAT", null);
    }

    @OnClick(R.id.prev)
    void onClickPlayPrevious(View view) {
        if (getTransportControls() != null) {
            getTransportControls().skipToPrevious();
        }
    }

    @OnClick(R.id.next)
    void onClickPlayNext(View view) {
        if (getTransportControls() != null) {
            getTransportControls().skipToNext();
        }
    }

    /**
     * Playing and buffering pause; every other state plays.
     */
    @OnClick(R.id.play_pause)
    void onClickPlayPause(View view) {
        MediaControllerCompat.TransportControls controls = getTransportControls();
        if (controls == null) {
            return;
        }
        // With no state received yet, STATE_NONE applies, which leads to play.
        int state = lastPlaybackState != null ? lastPlaybackState.getState() : PlaybackStateCompat.STATE_NONE;
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            controls.pause();
        } else {
            controls.play();
        }
    }

    @OnClick(R.id.shuffle)
    void onClickShuffle() {
        sendCustomAction("com.zenvitra.android.ACTION_SHUFFLE", null);
    }

    @OnClick(R.id.rate)
    void onClickRate() {
        if (currentDescription != null) {
            Bundle extras = new Bundle();
            // The media id travels under MEDIA_ID; the heart icon changes only when new metadata
            // arrives.
            extras.putString("MEDIA_ID", currentDescription.getMediaId());
            sendCustomAction("com.zenvitra.android.ACTION_TOGGLE_RATING", extras);
        }
    }

    /**
     * Turns the preview countdown on, or off when it runs.
     */
    @OnClick(R.id.timer)
    void onClickTimer() {
        Bundle extras = new Bundle();
        // Sends the opposite of the current mode; the screen switches only when updateModes later
        // receives the new mode.
        extras.putInt("PREVIEW_MODE", previewMode == 1 ? 0 : 1);
        sendCustomAction("com.zenvitra.android.ACTION_PREVIEW_MODE", extras);
    }

    @OnClick(R.id.share)
    void onClickShare() {
        // Passes the current description as it is, which is null before any track is known.
        IntentUtils.shareTrack(this, currentDescription);
    }

    /**
     * Looks the track up in the Play Store by artist and title.
     */
    @OnClick(R.id.buy)
    void onClickBuy() {
        if (currentDescription != null) {
            // Subtitle first: for artist A and title T the query is "A T".
            IntentUtils.openPlayStore(this, currentDescription.getSubtitle() + " " + currentDescription.getTitle());
        }
    }

    /**
     * Opens the page of the users who loved the track in the main screen.
     */
    @OnClick(R.id.track_info)
    void onClickTrackInfo() {
        if (currentDescription != null && currentDescription.getMediaId() != null) {
            // CLEAR_TOP with SINGLE_TOP reuses an existing MusicPlayerActivity in the task,
            // delivering this intent to its onNewIntent and finishing the activities above it.
            startActivity(new Intent(this, MusicPlayerActivity.class)
                    .setAction("com.zenvitra.android.OPEN_CATEGORY")
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("com.zenvitra.android.CATEGORY_ID",
                            UriRouter.trackUsersUri(currentDescription.getMediaId()).toString()));
        }
    }
}
