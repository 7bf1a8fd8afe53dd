/*
 * Connects a media session to a Playback engine, a PlaybackQueue and a MediaLibrary, and reports
 * state to a PlaybackUiCallback. Session calls arrive through the inner SessionCallback and become
 * queue moves and loads on the current player. Player events come back through the
 * Playback.Callback methods, and each state change rebuilds the session's PlaybackStateCompat. The
 * controller also keeps the repeat, shuffle and preview modes. In preview mode a CountDownTimer
 * limits how long each track plays. When the timer runs out, it skips to the next item.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.zenvitra.android.R;

import player.ErrorCodes;

import java.util.List;

import app.media.MediaLibrary;

import app.playback2.AppSettings;
import app.playback2.UriRouter;

import app.util.NetworkUtils;

import logging.Logger;

import media.MediaButtonHandler;
import media.MusicUtils;

public class MediaPlaybackController implements Playback.Callback {
    /**
     * Values of previewMode; the session sets them through the PREVIEW_MODE extra of the preview
     * custom action.
     */
    private static final int PREVIEW_MODE_DISABLED = 0;
    private static final int PREVIEW_MODE_ENABLED = 1;
    private static final int PREVIEW_MODE_REPEAT = 2;

    private MediaLibrary musicStore;
    private PlaybackQueue queue;
    private Playback player;
    private Context context;
    private SessionCallback sessionCallback;
    private PlaybackUiCallback callback;
    private CountDownTimer countDownTimer;

    private int previewMode = PREVIEW_MODE_DISABLED;
    /**
     * Milliseconds of preview time left for the current track; the preview timer counts down from
     * it.
     */
    private long previewRemaining = 0;
    private boolean repeatEnabled = false;
    /**
     * Consecutive playback errors that were auto-skipped; onError stops skipping once it reaches
     * 3, and reaching STATE_PLAYING or loading a playlist resets it.
     */
    private int errorCount = 0;
    private boolean shuffleEnabled = false;

    public MediaPlaybackController(PlaybackUiCallback callback, Context context, MediaLibrary musicStore, PlaybackQueue queue, Playback player) {
        this.musicStore = musicStore;
        this.queue = queue;
        this.context = context;
        this.callback = callback;
        this.sessionCallback = new SessionCallback();

        this.player = player;
        // Registering here routes the player's state, error and completion events back into this
        // controller.
        player.setCallback(this);

    }

    /**
     * Add the custom actions to the playback state.
     */
    private void addCustomActions(PlaybackStateCompat.Builder builder) {
        builder.addCustomAction("com.zenvitra.android.ACTION_SHUFFLE", context.getString(R.string.label_shuffle), R.drawable.ic_shuffle);
        builder.addCustomAction("com.zenvitra.android.ACTION_REPEAT", context.getString(R.string.label_repeat), R.drawable.ic_repeat);
        builder.addCustomAction("com.zenvitra.android.ACTION_PREVIEW_MODE", context.getString(R.string.label_preview_mode), R.drawable.ic_preview);
        builder.addCustomAction("com.zenvitra.android.ACTION_TOGGLE_RATING", context.getString(R.string.label_loved), R.drawable.ic_heart_off);
        builder.addCustomAction("com.zenvitra.android.ACTION_SET_FAVORITE_LIST_ID", context.getString(R.string.add_to_playlist), R.drawable.playlist_add);
    }

    /**
     * A repeat request for the current mode does nothing. Enabling preview seeks to 1000 ms. If
     * the player is idle, it then starts the track, and playCurrent sets the budget. If the player
     * is already playing, it resets the budget and starts the timer at once.
     */
    private void setPreviewMode(int mode) {
        if (mode != previewMode) {
            this.previewMode = mode;
            callback.onModesChanged();
            switch (mode) {
                case PREVIEW_MODE_ENABLED:
                    player.seekTo(1000);
                    boolean isPlaying = player.isPlaying();
                    if (!isPlaying) {
                        playCurrent();
                    } else {
                        this.previewRemaining = computePosition();
                        startPreviewTimer();
                    }
                    break;
                case PREVIEW_MODE_REPEAT:
                case PREVIEW_MODE_DISABLED:
                    cancelPreviewTimer();
                    break;
            }
        }
    }

    /**
     * Cancels any running timer first, so at most one countdown fires skipToNext; a budget of zero
     * or less starts nothing.
     */
    private void startPreviewTimer() {
        cancelPreviewTimer();
        if (previewRemaining > 0) {
            countDownTimer = new CountDownTimer(previewRemaining, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Truncates to whole seconds, e.g. 4750 ms left gives 4750 / 1000 = 4, stored
                    // as 4000, so a pause keeps a whole-second remainder.
                    previewRemaining = Math.round(millisUntilFinished / 1000) * 1000;
                }

                public void onFinish() {
                    skipToNext();
                }
            };
            countDownTimer.start();
        }
    }

    private void cancelPreviewTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void toggleRepeat() {
        repeatEnabled = !repeatEnabled;
        callback.onModesChanged();
        if (player != null) {
            // The player's auto-resume flag follows the repeat mode.
            player.setAutoResume(repeatEnabled);
        }
    }

    private void toggleShuffle() {
        shuffleEnabled = !shuffleEnabled;
        // The queue is reloaded in the new order, keeping the current media id as the current
        // item.
        queue.rebuildQueue(currentMediaId(), shuffleEnabled);
        callback.onModesChanged();
    }

    /**
     * An empty queue offers only play actions. Otherwise pause is added while playing. Previous is
     * added above index 0, and next below the last index, e.g. index 0 of 3 offers next but not
     * previous.
     */
    private long computeActions() {
        long actions = 0;

        if (queue.getQueueSize() == 0) {
            actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        } else {
            if (player.isPlaying()) {
                actions =
                        PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                                PlaybackStateCompat.ACTION_PAUSE;
            } else {
                actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
            }
            if (queue.getCurrentIndex() > 0) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            }
            if (queue.getCurrentIndex() < queue.getQueueSize() - 1) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            }
        }

        return actions;
    }

    public void skipToPrevious() {
        // On failure the index is left unchanged, and the current item's metadata is still
        // reloaded below.
        boolean allowPlay = queue.moveByOffset(-1);
        if (allowPlay) {
            playCurrent();
        } else {
            stopWithError("error_no_previous");
        }
        queue.loadCurrentItem();
    }

    /**
     * Moves a media item to a favourites list in the library, then tells the UI which browse
     * entries to drop.
     */
    public void setFavoriteListId(final String mediaId, final int listId) {
        final String currentId = currentMediaId();
        musicStore.setFavoriteList(mediaId, listId, new MediaLibrary.FavoriteCallback() {
            @Override
            public void onComplete(boolean status, int serverAction, int currentAction) {
                // Every loaded id that contains the item is dropped from the UI. Sibling lists of
                // the favourites playlist are picked out by the index values passed to the
                // callback. Index 0 and out-of-range values are ignored.
                List<String> ids = musicStore.getIdsContaining(mediaId);
                List<String> siblings = UriRouter.getSiblingUriStrings(UriRouter.favoritesPlaylistUri);

                if (siblings != null) {
                    if (currentAction > 0 && currentAction < siblings.size()) {
                        String siblingMediaId = siblings.get(currentAction);
                        musicStore.unload(siblingMediaId);
                        callback.onItemRemoved(siblingMediaId);
                        ids.remove(siblingMediaId);
                    }

                    // Skipped when equal to currentAction, so the same sibling is not unloaded and
                    // reported twice.
                    if (serverAction != currentAction && serverAction > 0 && serverAction < siblings.size()) {
                        String siblingMediaId = siblings.get(serverAction);
                        musicStore.unload(siblingMediaId);
                        callback.onItemRemoved(siblingMediaId);
                        ids.remove(siblingMediaId);
                    }

                    String favoritesRootId = UriRouter.buildFavoritesUri().toString();
                    callback.onItemRemoved(favoritesRootId);
                    // Removing handled ids from the list keeps the final loop from reporting them
                    // a second time.
                    ids.remove(favoritesRootId);
                }

                for (String id : ids) {
                    callback.onItemRemoved(id);
                }
            }
        });

        // Runs as soon as the request is issued, not inside the callback, so the current item's
        // metadata is refreshed when it is the item being changed.
        if (TextUtils.equals(mediaId, currentId)) {
            queue.loadCurrentItem();
        }
    }

    public void stopWithError(String msgId) {
        player.stop(true);
        callback.onStopped();
        updatePlaybackState(msgId);
    }

    public void toggleRatingCurrent() {
        toggleRating(currentMediaId());
    }

    /**
     * Toggles the heart on an item; the callback mirrors setFavoriteListId. One sibling is dropped
     * only when status is false, and the favourites root is always unloaded and reported.
     */
    public void toggleRating(final String mediaId) {
        final String currentId = currentMediaId();
        musicStore.toggleHeart(mediaId, new MediaLibrary.FavoriteCallback() {
            @Override
            public void onComplete(boolean status, int serverAction, int currentAction) {
                List<String> ids = musicStore.getIdsContaining(mediaId);
                List<String> siblings = UriRouter.getSiblingUriStrings(UriRouter.favoritesPlaylistUri);

                if (siblings != null) {
                    if (!status && currentAction > 0 && currentAction < siblings.size()) {
                        String siblingMediaId = siblings.get(currentAction);
                        musicStore.unload(siblingMediaId);
                        callback.onItemRemoved(siblingMediaId);
                        ids.remove(siblingMediaId);
                    }

                    String favoritesRootId = UriRouter.buildFavoritesUri().toString();
                    musicStore.unload(favoritesRootId);
                    callback.onItemRemoved(favoritesRootId);
                    ids.remove(favoritesRootId);
                }

                for (String id : ids) {
                    callback.onItemRemoved(id);
                }
            }
        });

        if (TextUtils.equals(mediaId, currentId)) {
            queue.loadCurrentItem();
        }
    }

    /**
     * Loads the first page of the saved source. If it succeeds and the queue is still empty, it
     * rebuilds the queue there, starting at the last stored song id. A queue filled in the
     * meantime is kept.
     */
    public void restoreLastQueue() {
        final String savedUri = UriRouter.savedUri.toString();
        musicStore.loadFirstPage(savedUri, new MediaLibrary.LoadCallback() {
            @Override
            public void onComplete(boolean b) {
                if (b) {
                    if (queue.getQueueSize() == 0) {
                        String currentSongId = MusicUtils.getCurrentSongId();
                        queue.setQueueFromSource(savedUri, currentSongId, shuffleEnabled);
                    }
                }
            }
        });
    }

    public boolean isRepeat() {
        return repeatEnabled;
    }

    public boolean isShuffle() {
        return shuffleEnabled;
    }

    /**
     * Hands playback to a new engine. It copies the old player's position, media id and
     * auto-resume flag, stops the old player, then starts the new one. A negative position becomes
     * 0.
     */
    public void switchPlayer(Playback playback, boolean forcePlay) {
        if (playback == null) {
            throw new IllegalArgumentException("Playback cannot be null");
        }

        int playState = player.getState();
        int currentPosition = player.getPosition();
        String currentMediaId = player.getMediaId();

        player.stop(false);

        playback.setCallback(this);
        playback.setPosition(currentPosition < 0 ? 0 : currentPosition);
        playback.setMediaId(currentMediaId);
        playback.setAutoResume(player.isAutoResume());
        playback.start();
        // Assigned before the switch, so the player calls below act on the new engine.
        this.player = playback;

        switch (playState) {
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_BUFFERING:
                playback.pause();
                break;

            // A playing session reloads the current item on the new player when forcePlay is set
            // and an item exists. It pauses when forcePlay is not set, and otherwise stops. Other
            // states get no call beyond start.
            case PlaybackStateCompat.STATE_PLAYING:
                MediaSessionCompat.QueueItem currentItem = queue.getCurrentItem();
                if (forcePlay && currentItem != null) {
                    player.load(currentItem.getDescription().getMediaId());
                    break;
                }

                if (!forcePlay) {
                    player.pause();
                    break;
                }

                player.stop(true);
                break;
        }
    }

    public void updatePlaybackState(String error) {
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        // The position stays unknown unless a connected player can report it.
        if (player != null && player.isConnected()) {
            position = player.getPosition();
        }

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(computeActions());

        addCustomActions(stateBuilder);

        int state = player.getState();

        // Any non-null error, even "error_silent", forces STATE_ERROR with that message, whatever
        // the player reports.
        if (error != null) {
            stateBuilder.setErrorMessage(error);
            state = PlaybackStateCompat.STATE_ERROR;
        }

        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        if (state == PlaybackStateCompat.STATE_PLAYING) {
            errorCount = 0;
            // Each update in STATE_PLAYING restarts the preview timer from previewRemaining, and
            // any other state cancels it, so pausing freezes the budget.
            if (previewMode == PREVIEW_MODE_ENABLED) {
                startPreviewTimer();
            }
        } else {
            cancelPreviewTimer();
        }

        MediaSessionCompat.QueueItem queueItem = queue.getCurrentItem();
        if (queueItem != null) {
            stateBuilder.setActiveQueueItemId(queueItem.getQueueId());
        }

        callback.onPlaybackStateUpdated(stateBuilder.build());
    }

    @Override
    public void onMediaIdChanged(String mediaId) {
        queue.selectMediaId(mediaId);
    }

    @Override
    public void onError(String error, int errorCode) {
        // The error is published first. For "error_playback" it then skips to the next item, but
        // only while the network is up and fewer than 3 errors have been skipped in a row.
        updatePlaybackState(error);
        if ("error_playback".equals(error)) {
            if (errorCount < 3 && NetworkUtils.isNetworkAvailable(context)) {
                Logger.error("Playback error: " + ErrorCodes.describe(errorCode));
                errorCount++;
                skipToNext();
            }
        }
    }

    @Override
    public void onCompletion() {
        String id = currentMediaId();
        // Plays the current item again if the player holds another one, else moves to the next item.
        if ((id == null || TextUtils.equals(id, player.getMediaId())) && !queue.moveByOffset(1)) {
            stopWithError(null);
        } else {
            playCurrent();
            queue.loadCurrentItem();
        }
    }

    @Override
    public void onStateChanged(int state) {
        updatePlaybackState(null);
    }

    public String currentMediaId() {
        MediaSessionCompat.QueueItem queueItem = queue.getCurrentItem();
        if (queueItem != null) {
            return queueItem.getDescription().getMediaId();
        }
        return null;
    }

    public int getPlayerState() {
        if (player != null) {
            return player.getState();
        }
        return PlaybackStateCompat.STATE_NONE;
    }

    public MediaSessionCompat.Callback getSessionCallback() {
        return this.sessionCallback;
    }

    public Playback getPlayer() {
        return player;
    }

    /**
     * Gives the time budget for the current track: its full duration, or in preview mode the
     * smaller of the preview setting and the duration. It is clamped at 0. E.g. duration 180000
     * with a 30000 preview gives 30000.
     */
    public long computePosition() {
        String mediaId = currentMediaId();
        long duration = musicStore.getDuration(mediaId);
        long limit = duration;

        if (previewMode == PREVIEW_MODE_ENABLED) {
            limit = AppSettings.getInstance().getPreviewDurationMs();
        }

        return Math.max(Math.min(limit, duration), 0);
    }

    public int getPreviewMode() {
        return previewMode;
    }

    public void skipToNext() {
        boolean allowPlay = queue.moveByOffset(1);
        if (allowPlay) {
            playCurrent();
        } else {
            stopWithError("error_no_next");
        }
        // Runs even after a failed move, so the UI keeps the unchanged current item's metadata.
        queue.loadCurrentItem();
    }

    /**
     * Does nothing unless the player is playing, so onStopped is reported only for a real pause.
     */
    public void pausePlayback() {
        boolean isPlaying = player.isPlaying();
        if (isPlaying) {
            player.pause();
            callback.onStopped();
        }
    }

    public void togglePlayPause() {
        boolean isPlaying = player.isPlaying();
        if (isPlaying) {
            pausePlayback();
        } else {
            playCurrent();
        }
    }

    /**
     * Starts the queue's current item on the player; with no current item it does nothing.
     */
    public void playCurrent() {
        MediaSessionCompat.QueueItem queueItem = queue.getCurrentItem();
        if (queueItem != null) {

            // Resuming the paused track keeps the preview time left; any other start resets it to
            // the full budget.
            if (player.getState() != PlaybackStateCompat.STATE_PAUSED
                    || !TextUtils.equals(queueItem.getDescription().getMediaId(), player.getMediaId())) {
                this.previewRemaining = computePosition();
            }

            String mediaId = queueItem.getDescription().getMediaId();

            callback.onPlayStarting();

            player.load(mediaId);

            // Only non-empty, non-premiere ids are stored as the current song, which
            // restoreLastQueue later reopens.
            if (!TextUtils.isEmpty(mediaId) && !MusicUtils.isPremiere(mediaId)) {
                MusicUtils.setCurrentSongId(mediaId);
            }
        }
    }

    /**
     * Turns media session transport controls, custom actions and commands into controller calls.
     */
    private class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            playCurrent();
        }

        @Override
        public void onPause() {
            pausePlayback();
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            String categoryId = null;
            if (extras != null) {
                categoryId = extras.getString("CATEGORY_ID");
            }

            // Without a CATEGORY_ID extra the request is ignored. With one, the queue is switched
            // or repositioned and metadata loaded, and playCurrent is not called here.
            if (categoryId != null) {
                queue.updateQueueIfChanged(categoryId, mediaId, shuffleEnabled);
                queue.loadCurrentItem();
            }
        }

        @Override
        public void onStop() {
            stopWithError(null);
        }

        @Override
        public void onSkipToNext() {
            skipToNext();
        }

        @Override
        public void onSkipToPrevious() {
            // Under 5000 ms into the track with an earlier item, it goes back. Otherwise the track
            // restarts, e.g. 3200 ms at index 2 goes to index 1, while 12000 ms seeks to 0.
            long duration = player != null ? player.getCurrentPosition() : -1;
            if (duration < 5000 && queue.getCurrentIndex() > 0) {
                skipToPrevious();
            } else {
                if (player != null) {
                    player.seekTo(0);
                }
            }
        }

        @Override
        public void onSeekTo(long position) {
            // The long position is narrowed to int for the player.
            player.seekTo((int) position);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            // A disabled or unknown id stops playback. A valid one only moves the index. Either
            // way the current metadata is reloaded.
            boolean playbackAllowed = queue.skipToQueueItem(id);
            if (!playbackAllowed) {
                stopWithError(null);
            }
            queue.loadCurrentItem();
        }

        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            return MediaButtonHandler.handleMediaButton(context, mediaButtonEvent);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            switch (action) {
                case "com.zenvitra.android.ACTION_PREVIEW_MODE": {
                    if (extras != null) {
                        // A missing PREVIEW_MODE extra disables preview.
                        int mode = extras.getInt("PREVIEW_MODE", PREVIEW_MODE_DISABLED);
                        setPreviewMode(mode);
                    }
                    break;
                }
                case "com.zenvitra.android.ACTION_TOGGLE_RATING": {
                    String mediaId = currentMediaId();
                    if (extras != null) {
                        // MEDIA_ID overrides the current item; with neither available nothing is
                        // toggled.
                        mediaId = extras.getString("MEDIA_ID", mediaId);
                    }

                    if (mediaId != null) {
                        toggleRating(mediaId);
                    }
                    break;
                }
                case "com.zenvitra.android.ACTION_SHUFFLE": {
                    toggleShuffle();
                    break;
                }
                case "com.zenvitra.android.ACTION_REPEAT": {
                    toggleRepeat();
                    break;
                }
                case "com.zenvitra.android.ACTION_SET_FAVORITE_LIST_ID": {
                    String mediaId = null;
                    if (extras != null) {
                        mediaId = extras.getString("MEDIA_ID");
                    }

                    if (mediaId != null) {
                        // Runs only when extras held a MEDIA_ID, so extras is non-null here; a
                        // missing list id defaults to 0.
                        int favListId = extras.getInt("FAVORITE_LIST_ID", 0);
                        setFavoriteListId(mediaId, favListId);
                    }
                    break;
                }
            }
        }

        @Override
        public void onCommand(String command, Bundle extras, final ResultReceiver resultReceiver) {
            switch (command) {
                case "CMD_LOAD_PLAYLIST_ITEMS": {
                    String categoryId = null;
                    if (extras != null) {
                        categoryId = extras.getString("CATEGORY_ID");
                    }
                    if (categoryId != null) {
                        final String finalCategoryId = categoryId;
                        // Page 1 is used when PAGE is absent.
                        int page = extras.getInt("PAGE", 1);
                        musicStore.loadItems(finalCategoryId, page, new MediaLibrary.LoadCallback() {
                            @Override
                            public void onComplete(boolean status) {
                                if (status) {
                                    // Only a queue built from this category is rebuilt, keeping
                                    // the current media id; the receiver gets 1 on success, 0 on
                                    // failure.
                                    if (queue.isQueueOf(finalCategoryId)) {
                                        queue.setQueueFromSource(finalCategoryId, currentMediaId(), shuffleEnabled);
                                    }

                                    errorCount = 0;
                                    callback.onPlaylistLoaded(finalCategoryId);
                                }

                                if (resultReceiver != null) {
                                    resultReceiver.send(status ? 1 : 0, null);
                                }
                            }
                        });
                    }

                    break;
                }
                case "CMD_SET_NOTIFICATION_PERSISTENT": {
                    callback.setNotificationClearable(false);
                    break;
                }
                case "CMD_SET_NOTIFICATION_CLEARABLE": {
                    callback.setNotificationClearable(true);
                    break;
                }
                case "CMD_INVALIDATE_ITEMS": {
                    // Local storage is cleared before the sync; only a successful sync reports
                    // each loaded id as removed and reloads the current item.
                    musicStore.clearStorage();
                    musicStore.sync(new MediaLibrary.LoadCallback() {
                        @Override
                        public void onComplete(boolean status) {
                            if (status) {
                                for (String id : musicStore.getLoadedIds()) {
                                    callback.onItemRemoved(id);
                                }

                                queue.reloadCurrent();
                            }
                        }
                    });
                    break;
                }
                case "CMD_STOP_AND_INVALIDATE_ITEMS": {
                    // Stops with an error state first, then empties the queue and library data and
                    // reports the root entry as removed.
                    stopWithError("error_silent");

                    queue.resetQueue();
                    musicStore.clearCaches();
                    musicStore.clearStorage();

                    callback.onItemRemoved(UriRouter.rootUri.toString());
                    break;
                }
            }
        }
    }

    /**
     * Receives everything the controller reports outward: session state, mode changes,
     * notification clearability, removed or loaded browse entries, and play start and stop.
     */
    public interface PlaybackUiCallback {
        void onPlaybackStateUpdated(PlaybackStateCompat state);

        void onModesChanged();

        void setNotificationClearable(boolean clearable);

        void onItemRemoved(String categoryId);

        void onPlaylistLoaded(String categoryId);

        void onPlayStarting();

        void onStopped();
    }
}
