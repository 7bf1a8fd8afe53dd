/*
 * A compact player fragment that mirrors the activity's MediaControllerCompat onto a play/pause
 * button and a ViewPager strip of album art, and turns taps, swipes and flings back into transport
 * commands. onStart calls syncState, which registers controllerCallback and pulls the current
 * metadata, playback state and queue. onStop unregisters that callback. The callback forwards each
 * change to updatePlaybackState, updateMetadata or updateQueue. updateQueue rebuilds the adapter
 * from the queue and scrollToCurrentItem lines the pager up with the playing item. A user drag
 * that settles on another page skips playback to it, and a fling up or a tap opens
 * FullScreenPlayerActivity.
 */
package com.zenvitra.android.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import logging.Logger;
import app.media.MediaLibrary;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.FullScreenPlayerActivity;
import com.zenvitra.android.ui.adapter.AlbumArtPagerAdapter;

import java.util.List;

public class PlaybackControlsFragment extends Fragment implements AlbumArtPagerAdapter.OnAlbumArtListener {
    @BindView(R.id.play_pause)
    ImageButton mPlayPause;

    /**
     * updatePlaybackState swaps between these two drawables. Play is shown for every state except
     * playing and buffering.
     */
    @BindDrawable(R.drawable.ic_play)
    Drawable mPlayDrawable;
    @BindDrawable(R.drawable.ic_pause)
    Drawable mPauseDrawable;

    @BindView(R.id.album_art_pager)
    ViewPager mAlbumArtPager;

    private MediaLibrary libraryStore;
    private AlbumArtPagerAdapter albumArtAdapter;

    /**
     * Holds the page where the current user drag began, or -1 when no drag is in progress. A
     * settle caused by setCurrentItem without a drag finds -1 here, so it never triggers a skip.
     */
    private int dragStartPage = -1;

    /**
     * A single instance, so that onStop unregisters the same object that syncState registered.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    updatePlaybackState(state);
                }

                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    // Null metadata is ignored, so the button's enabled state and the pager
                    // position stay as they were.
                    if (metadata == null) return;

                    updateMetadata(metadata);
                }

                @Override
                public void onSessionEvent(String event, Bundle extras) {
                    final MediaControllerCompat controller = getMediaController();
                    // Only the queue-changed session event reloads the strip. The new queue is
                    // read from the controller, not from the extras.
                    if ("com.zenvitra.android.QUEUE_CHANGED".equals(event) && controller != null) {
                        updateQueue(controller.getQueue());
                    }
                }
            };

    @Override
    public void onFlingUp(View view, int position) {
        openFullScreenPlayer();
    }

    @Override
    public void onFlingDown(View view, int position) {
        // nothing to do
    }

    @Override
    public void onItemClick(View view, int position) {
        openFullScreenPlayer();
    }

    /**
     * Sends the command opposite to the given state. For example, STATE_PAUSED leads to play() and
     * a persistent notification, and STATE_PLAYING leads to pause() and a clearable notification.
     * Any other state is only logged and nothing is sent.
     */
    private void togglePlayback(int state) {
        MediaControllerCompat.TransportControls transportControls = getTransportControls();
        if (transportControls == null) return;

        switch (state) {
            case PlaybackStateCompat.STATE_NONE:              // falls thru
            case PlaybackStateCompat.STATE_STOPPED:           // falls thru
            case PlaybackStateCompat.STATE_PAUSED:            // falls thru
            case PlaybackStateCompat.STATE_ERROR:
                transportControls.play();
                setNotificationClearable(false);
                break;
            case PlaybackStateCompat.STATE_PLAYING:           // falls thru
            case PlaybackStateCompat.STATE_BUFFERING:
                transportControls.pause();
                setNotificationClearable(true);
                break;
            default:
                Logger.log("onClick with state: " + state);
        }
    }

    /**
     * Creates a new adapter and sets it on the pager, replacing any earlier one. Because of this,
     * updateQueue always fills an adapter that starts fresh rather than adding to the old items.
     */
    private void setupAdapter() {
        // install adapter
        albumArtAdapter = new AlbumArtPagerAdapter(getActivity(), R.layout.album_art_strip_list_item);
        albumArtAdapter.setListener(this);
        mAlbumArtPager.setAdapter(albumArtAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // libraryStore and the adapter must exist before updateMetadata or scrollToCurrentItem
        // run. The fragment lifecycle calls onActivityCreated before onStart, which is where
        // syncState first runs.
        libraryStore = MediaLibrary.getInstance();

        setupAdapter();

        mAlbumArtPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        dragStartPage = mAlbumArtPager.getCurrentItem();
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        int page = mAlbumArtPager.getCurrentItem();
                        // Example: a drag starts on page 2 and settles on page 3, so
                        // skipToQueueItem(3) is called with the page index. If it settles back on
                        // page 2, nothing is sent. In both cases the drag marker is reset to -1.
                        if (dragStartPage >= 0 && dragStartPage != page && getTransportControls() != null)
                            getTransportControls().skipToQueueItem(page);

                        dragStartPage = -1;
                        break;
                }
            }
        });
    }

    /**
     * Registers the callback first and then pulls the present metadata, state and queue, so the UI
     * is correct even if no change event arrives afterwards. Nothing happens while no controller
     * is attached.
     */
    public void syncState() {
        final MediaControllerCompat controller = getMediaController();
        if (controller != null) {
            controller.registerCallback(controllerCallback);
            updateMetadata(controller.getMetadata());
            updatePlaybackState(controller.getPlaybackState());
            updateQueue(controller.getQueue());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback_controls, container, false);
        // Fills the @BindView and @BindDrawable fields and wires the play/pause click through
        // PlaybackControlsFragment_ViewBinding.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.play_pause)
    void onClickPlayPause(View v) {
        final MediaControllerCompat controller = getMediaController();
        if (v.getId() == R.id.play_pause) {
            // The button is ignored while updateMetadata has disabled it for disabled media. A
            // null playback state counts as STATE_NONE, so the click then starts playback.
            if (v.isEnabled() && controller != null) {
                togglePlayback(controller.getPlaybackState() == null ? PlaybackStateCompat.STATE_NONE : controller.getPlaybackState().getState());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The callback registered by syncState here is unregistered in onStop below.
        if (getMediaController() != null)
            syncState();
    }

    @Override
    public void onStop() {
        super.onStop();
        final MediaControllerCompat controller = getMediaController();
        if (controller != null)
            controller.unregisterCallback(controllerCallback);
    }

    private MediaMetadataCompat getCurrentMetadata() {
        MediaControllerCompat controller = getMediaController();
        if (controller != null)
            return controller.getMetadata();
        return null;
    }

    /**
     * Returns null when there is no controller or no current metadata. scrollToCurrentItem passes
     * that null on to indexOfItem.
     */
    private String getCurrentMediaId() {
        MediaMetadataCompat metadata = getCurrentMetadata();
        if (metadata != null)
            return metadata.getDescription().getMediaId();

        return null;
    }

    /**
     * Returns null whenever getActivity() returns null, so every caller must check for null.
     */
    private MediaControllerCompat getMediaController() {
        if (getActivity() != null)
            return MediaControllerCompat.getMediaController(getActivity());
        return null;
    }

    private MediaControllerCompat.TransportControls getTransportControls() {
        if (getMediaController() != null)
            return getMediaController().getTransportControls();
        return null;
    }

    private void updateMetadata(MediaMetadataCompat metadata) {
        if (getActivity() == null || metadata == null)
            return;

        // Media that the library marks as disabled gets a disabled button drawn at 35% opacity.
        // Other media gets full opacity. The pager is realigned on every metadata change.
        boolean isDisabled = libraryStore.isDisabled(metadata.getDescription().getMediaId());
        mPlayPause.setEnabled(!isDisabled);
        mPlayPause.setAlpha(isDisabled ? 0.35f : 1.0f);

        scrollToCurrentItem();
    }

    private void updatePlaybackState(PlaybackStateCompat state) {
        if (getActivity() == null || state == null)
            return;

        // The toast appears only for the error message "error_playback". Other error states only
        // show the play icon.
        if (state.getState() == PlaybackStateCompat.STATE_ERROR && state.getErrorMessage() != null && "error_playback".equals(state.getErrorMessage()))
            Toast.makeText(getActivity(), R.string.playback_error, Toast.LENGTH_SHORT).show();

        // Play is shown for exactly the two states in which togglePlayback would pause, so the
        // icon matches the action a click performs.
        boolean showPlay = state.getState() != PlaybackStateCompat.STATE_PLAYING
                && state.getState() != PlaybackStateCompat.STATE_BUFFERING;

        mPlayPause.setImageDrawable(showPlay ? mPlayDrawable : mPauseDrawable);
    }

    private void updateQueue(List<MediaSessionCompat.QueueItem> queue) {
        // The adapter is replaced even when the queue is null. Only a non-null queue is copied in
        // and triggers a scroll.
        setupAdapter();

        if (queue != null) {
            for (MediaSessionCompat.QueueItem item: queue) {
                // Each queue item is wrapped as a playable item in queue order, so adapter
                // position i holds queue entry i.
                MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(item.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
                albumArtAdapter.addItem(mediaItem);
            }

            albumArtAdapter.notifyDataSetChanged();
            scrollToCurrentItem();
        }
    }

    /**
     * Tells the session whether its notification may be swiped away. It is clearable when paused
     * and persistent while playing.
     */
    private void setNotificationClearable(boolean clearable) {
        MediaControllerCompat controller = getMediaController();
        if (controller != null)
            controller.sendCommand(clearable ? "CMD_SET_NOTIFICATION_CLEARABLE" : "CMD_SET_NOTIFICATION_PERSISTENT", null, null);
    }

    private void openFullScreenPlayer() {
        final MediaControllerCompat controller = getMediaController();
        if (controller != null) {
            final MediaMetadataCompat metadata = controller.getMetadata();

            Intent intent = new Intent(getActivity(), FullScreenPlayerActivity.class);
            // SINGLE_TOP reuses a FullScreenPlayerActivity that is already on top instead of
            // stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The current description is passed along only when metadata exists. Without it, the
            // activity is opened with no extra.
            if (metadata != null)
                intent.putExtra("com.zenvitra.android.CURRENT_MEDIA_DESCRIPTION", metadata.getDescription());

            startActivity(intent);
            // getActivity() is non-null here because getMediaController returned a controller,
            // which it does only when getActivity() is non-null.
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.hold_long);
        }
    }

    private void scrollToCurrentItem() {
        String mediaId = getCurrentMediaId();
        // A negative index means the id is not in the adapter, for example before the queue has
        // loaded, and the pager then stays where it is.
        int position = albumArtAdapter.indexOfItem(mediaId);
        if (position >= 0)
            mAlbumArtPager.setCurrentItem(position);
    }
}
