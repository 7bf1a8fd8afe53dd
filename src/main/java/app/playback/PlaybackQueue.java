/*
 * Holds the ordered list of session queue items built from one source id, along with the index of
 * the current item. Loads go through QueueUtils and the MediaLibrary, and a QueueListener is told
 * when the list loads, the index changes, or a track's metadata becomes ready. Moving through the
 * queue steps over any item the library reports as disabled. Metadata is only pushed when
 * loadCurrentItem is called.
 */
package app.playback;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.MediaItem;
import app.media.MediaLibrary;

import logging.Logger;

import media.QueueUtils;

public class PlaybackQueue {
    private QueueListener listener;
    private MediaLibrary musicStore;
    private List<MediaSessionCompat.QueueItem> items;
    private int currentIndex;
    private String queueSourceId;

    public PlaybackQueue(MediaLibrary musicStore, QueueListener listener) {
        this.musicStore = musicStore;
        this.listener = listener;
        resetQueue();
    }

    /**
     * True only for a valid index whose media id the library reports as disabled; moveByOffset and
     * skipToQueueItem step over such items.
     */
    private boolean isPlayableIndex(int index) {
        if (QueueUtils.isValidIndex(index, items)) {
            String disabledMediaId = items.get(index).getDescription().getMediaId();
            return musicStore.isDisabled(disabledMediaId);
        }

        return false;
    }

    private void setQueue(String sourceId, List<MediaSessionCompat.QueueItem> items, String mediaId, boolean forceLoadCurrent) {
        this.items = items;
        this.queueSourceId = sourceId;

        // An id that is missing, or not given, falls back to index 0 after clamping.
        int index = 0;
        if (mediaId != null) {
            index = QueueUtils.indexOfMediaId(items, mediaId);
        }

        listener.onQueueLoaded(sourceId, items);

        // The forced path sets the index directly and pushes metadata without onIndexChanged. The
        // other path notifies the index change and pushes no metadata. Either way, the listener
        // sees the new list before the index.
        if (forceLoadCurrent) {
            currentIndex = Math.max(index, 0);
            loadCurrentItem();
        } else {
            setCurrentIndex(Math.max(index, 0));
        }

        musicStore.saveTrackList(sourceId);
    }

    /**
     * Invalid indexes such as -1 are ignored and keep the current index.
     */
    private void setCurrentIndex(int index) {
        if (QueueUtils.isValidIndex(index, items)) {
            currentIndex = index;
            listener.onIndexChanged(index);
        }
    }

    /**
     * Returns the target index or -1. Stepping below 0 clamps to 0, and stepping past the end
     * fails. E.g. current 4 of 5 with +1 gives 5, so it returns -1. Current 0 with -1 gives 0.
     */
    public int getNextIndex(int increment) {
        if (getQueueSize() == 0) {
            Logger.warn("Cannot increment queue index by " + increment + " queue length=" + getQueueSize());
            return -1;
        }

        int index = currentIndex + increment;
        if (index < 0) {
            index = 0;
        }

        if (index >= getQueueSize()) {
            Logger.warn("End of queue.");
            return -1;
        }

        if (!QueueUtils.isValidIndex(index, items)) {
            Logger.warn("Cannot increment queue index by " + increment + ". Current=" + currentIndex + " queue length=" + getQueueSize());
            return -1;
        }

        return index;
    }

    public int getQueueSize() {
        return items == null ? 0 : items.size();
    }

    public MediaSessionCompat.QueueItem getCurrentItem() {
        if (!QueueUtils.isValidIndex(currentIndex, items)) {
            return null;
        }
        return items.get(currentIndex);
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public boolean isQueueOf(String sourceId) {
        return TextUtils.equals(sourceId, queueSourceId);
    }

    public void resetQueue() {
        // The synchronized list also lets getQueueSize and getCurrentItem work before any source
        // is loaded.
        items = Collections.synchronizedList(new ArrayList<MediaSessionCompat.QueueItem>());
        currentIndex = 0;
    }

    public void reloadCurrent() {
        if (getCurrentItem() != null) {
            loadCurrentItem();
        }
    }

    protected void setQueueFromSource(String sourceId, String currentMediaId, boolean withShuffle) {
        setQueue(sourceId, QueueUtils.loadQueue(sourceId, musicStore, withShuffle), currentMediaId, true);
    }

    protected void rebuildQueue(String currentMediaId, boolean withShuffle) {
        setQueue(queueSourceId, QueueUtils.loadQueue(queueSourceId, musicStore, withShuffle), currentMediaId, true);
    }

    public boolean skipToQueueItem(long id) {
        // Returns false for an unknown id or a disabled item. A disabled item still becomes
        // current, without onIndexChanged. A found, enabled item is notified and gives true.
        int index = QueueUtils.indexOfQueueId(items, id);

        boolean status = QueueUtils.isValidIndex(index, items);
        if (status && isPlayableIndex(index)) {
            // A disabled item becomes current but is not played.
            currentIndex = index;
            return false;
        }

        setCurrentIndex(index);

        return index >= 0;
    }

    public boolean selectMediaId(String id) {
        int index = QueueUtils.indexOfMediaId(items, id);
        setCurrentIndex(index);
        return index >= 0;
    }

    public void updateQueueIfChanged(String sourceId, String mediaId, boolean shuffle) {
        // Same source with a findable id only moves the index. A new source or a missing id
        // reloads the whole queue.
        if (!isQueueOf(sourceId) || !selectMediaId(mediaId)) {
            setQueue(sourceId, QueueUtils.loadQueue(sourceId, musicStore, shuffle), mediaId, false);
        }
    }

    /**
     * Move to next available playable index in the current queue, skipping disabled items.
     *
     * @param increment move direction and magnitude.
     * @return true if item at new index is playable.
     */
    public boolean moveByOffset(int increment) {
        int index = getNextIndex(increment);
        if (index == -1) {
            return false;
        }

        // Each retry widens the step from the unchanged current index. E.g. from 2 with +1, a
        // disabled item at 3 leads to a retry with +2, which lands on 4.
        if (isPlayableIndex(index)) {
            // Going back from a disabled first item, there is nothing left to skip to.
            if (increment < 0 && index == 0) {
                return false;
            }
            //Skipping to the next non-disabled item.
            return moveByOffset(increment < 0 ? increment - 1 : increment + 1);
        }

        currentIndex = index;

        return true;
    }

    /**
     * An empty queue reports onQueueEmpty. An item with library metadata reports onTrackReady.
     * Anything else is only logged.
     */
    public void loadCurrentItem() {
        MediaSessionCompat.QueueItem queueItem = getCurrentItem();

        if (queueItem == null) {
            listener.onQueueEmpty();
            return;
        }

        String mediaId = queueItem.getDescription().getMediaId();
        MediaItem item = musicStore.getTrackEntry(mediaId);

        if (mediaId != null && item != null && item.metadata != null) {
            listener.onTrackReady(item.metadata);
            return;
        }

        Logger.warn("Invalid musicId " + mediaId);
    }

    public interface QueueListener {
        void onIndexChanged(int newIndex);

        void onQueueLoaded(final String categoryId, List<MediaSessionCompat.QueueItem> queue);

        void onTrackReady(MediaMetadataCompat metadata);

        void onQueueEmpty();
    }
}
