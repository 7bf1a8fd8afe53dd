/*
 * Base cache mapping media ids to items in a ConcurrentHashMap. Subclasses fill it and readers
 * look items or their metadata up by id.
 */
package app.media;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class MediaCache<T extends MediaItem> {
    /**
     * ConcurrentHashMap rejects null keys and values, so every id used with it must be non-null.
     */
    protected final ConcurrentHashMap<String, T> items = new ConcurrentHashMap<>();

    protected MediaCache() {
    }

    /**
     * Empty or null ids return null instead of reaching the map.
     */
    public T getItem(String id) {
        if (!TextUtils.isEmpty(id)) {
            return this.items.get(id);
        }
        return null;
    }

    public Collection<T> getAllItems() {
        // This is the map's live values view, so later changes to the cache show through it.
        return this.items.values();
    }

    public MediaMetadataCompat getMetadata(String id) {
        T item = getItem(id);
        if (item != null) {
            return item.metadata;
        }
        return null;
    }

    /**
     * Keeps the order of the input list and skips ids with no cached item. The ids go to the map
     * directly, so none may be null.
     */
    public List<MediaMetadataCompat> getMetadataList(List<String> list) {
        ArrayList arrayList = new ArrayList();
        for (String id : list) {
            MediaItem mediaItem = this.items.get(id);
            if (mediaItem != null) {
                arrayList.add(mediaItem.metadata);
            }
        }
        return arrayList;
    }

    public void addItem(String id, T t) {
        // Keeps the existing item when the id is already present.
        this.items.putIfAbsent(id, t);
    }

    public void clearItems() {
        this.items.clear();
    }

    public int size() {
        return this.items.size();
    }

    /**
     * Swaps the metadata of an item that is already cached. Unknown or empty ids are ignored.
     */
    public synchronized void updateMetadata(String id, MediaMetadataCompat metadata) {
        if (!TextUtils.isEmpty(id)) {
            T t = this.items.get(id);
            if (t != null) {
                t.metadata = metadata;
            }
        }
    }
}
