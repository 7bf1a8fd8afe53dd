/*
 * Process-wide store of the user's favorite tracks, keyed by media id, with a sync state that
 * tells callers whether the data can be read. initialize must run before getInstance returns
 * anything but null. refreshFavorites runs syncFavorites on an AsyncTask: onPreExecute marks the
 * state INITIALIZING, the background step clears the map and refills it page by page, and
 * onPostExecute sets the final state and calls the callback. getFavorites returns nothing until
 * the state is ready.
 */
package app.media;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import api.ApiSession;

import logging.Logger;

import app.playback2.UriRouter;
import app.util.NetworkUtils;

public class FavoritesManager {
    /**
     * Highest HEART_RATING first. A missing rating reads as 0.
     */
    private static final Comparator<MediaMetadataCompat> HEART_RATING_COMPARATOR = new Comparator<MediaMetadataCompat>() {
        @Override
        public int compare(MediaMetadataCompat left, MediaMetadataCompat right) {
            Long leftRating = left.getLong("com.zenvitra.android.HEART_RATING");
            return Long.valueOf(right.getLong("com.zenvitra.android.HEART_RATING")).compareTo(leftRating);
        }
    };
    /**
     * Replaced by each call to initialize, which drops any favorites held so far.
     */
    private static FavoritesManager instance;
    private Context context;
    private TrackFetcher fetcher;
    private final ConcurrentMap<String, MediaMetadataCompat> favorites;
    /**
     * volatile because the AsyncTask callbacks write it on the main thread while other threads
     * read it through isReady.
     */
    private volatile SyncState syncState = SyncState.NON_INITIALIZED;

    enum SyncState {
        NON_INITIALIZED,
        INITIALIZING,
        INITIALIZED_OFFLINE,
        INITIALIZED
    }

    private FavoritesManager(Context context) {
        this.context = context;
        this.fetcher = new TrackFetcher();
        this.favorites = new ConcurrentHashMap();
    }

    public static void initialize(Context context) {
        instance = new FavoritesManager(context);
    }

    public static FavoritesManager getInstance() {
        return instance;
    }

    public List<MediaMetadataCompat> getFavorites(ApiSession session) {
        if (!isReady()) {
            return Collections.emptyList();
        }
        // Mode index 0 returns every favorite. Any other index keeps only entries whose
        // FAVORITE_LIST_ID equals it.
        int favoritesModeIndex = UriRouter.getFavoritesModeIndex(session);
        ArrayList result = new ArrayList();
        for (MediaMetadataCompat metadata : this.favorites.values()) {
            if (favoritesModeIndex == 0 || metadata.getLong("com.zenvitra.android.FAVORITE_LIST_ID") == favoritesModeIndex) {
                result.add(metadata);
            }
        }
        Collections.sort(result, HEART_RATING_COMPARATOR);
        return result;
    }

    /**
     * Returns 0 for an empty id or a media id that is not a favorite.
     */
    public long getHeartRating(String mediaId) {
        MediaMetadataCompat metadata;
        if (TextUtils.isEmpty(mediaId) || (metadata = this.favorites.get(mediaId)) == null) {
            return 0;
        }
        return metadata.getLong("com.zenvitra.android.HEART_RATING");
    }

    public int getFavoriteListId(String mediaId) {
        MediaMetadataCompat metadata;
        if (TextUtils.isEmpty(mediaId) || (metadata = this.favorites.get(mediaId)) == null) {
            return 0;
        }
        return (int) metadata.getLong("com.zenvitra.android.FAVORITE_LIST_ID");
    }

    public boolean isReady() {
        return this.syncState == SyncState.INITIALIZED || this.syncState == SyncState.INITIALIZED_OFFLINE;
    }

    public boolean isInitialized() {
        return this.syncState == SyncState.INITIALIZED;
    }

    /**
     * Fetches at most five pages of 1000, so 5000 entries in all, starting at page 1. Any
     * exception returns false and leaves the map partly filled.
     */
    public boolean syncFavorites() {
        try {
            this.favorites.clear();
            ApiSession build = UriRouter.buildApiUri(UriRouter.buildFavoritesUri());
            for (int i = 1; i <= 5; i++) {
                Iterator<MediaTrack> fetchLovedTracks = this.fetcher.fetchLovedTracks(build, 1000, i);
                while (fetchLovedTracks.hasNext()) {
                    MediaTrack next = fetchLovedTracks.next();
                    putFavorite(next.mediaId, next.metadata);
                }
                // A page that was not full means there is nothing more to fetch
                if (this.favorites.size() < i * 1000) {
                    return true;
                }
            }
            return true;
        } catch (Exception e) {
            Logger.log("Could not load favorites: " + e.getMessage());
            return false;
        }
    }

    /**
     * Ignores an empty id or null metadata, so the map never holds null values.
     */
    public void putFavorite(String mediaId, MediaMetadataCompat metadata) {
        if (!TextUtils.isEmpty(mediaId) && metadata != null) {
            this.favorites.put(mediaId, metadata);
        }
    }

    public void removeFavorite(String mediaId) {
        if (!TextUtils.isEmpty(mediaId)) {
            this.favorites.remove(mediaId);
        }
    }

    public void clearFavorites() {
        this.favorites.clear();
    }

    public void refreshFavorites(FavoritesCallback callback) {
        // While a sync is running, no second sync is started and the callback gets false straight
        // away.
        if (this.syncState == SyncState.INITIALIZING) {
            Logger.log("Favorites list is still syncing");
            if (callback != null) {
                callback.onComplete(false);
                return;
            }
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... v) {
                return Boolean.valueOf(FavoritesManager.this.syncFavorites());
            }

            @Override
            protected void onPostExecute(Boolean bool) {
                StringBuilder sb = new StringBuilder();
                sb.append("Favorites list syncing finished. success=");
                sb.append(bool.booleanValue());
                Logger.log(sb.toString());
                if (bool.booleanValue()) {
                    // Connectivity is checked after a successful sync to choose between the two
                    // ready states. isReady accepts either one.
                    FavoritesManager.this.syncState = NetworkUtils.isConnected(FavoritesManager.this.context) ? SyncState.INITIALIZED : SyncState.INITIALIZED_OFFLINE;
                } else {
                    // syncFavorites cleared the map and may have refilled it only in part, so a
                    // failed sync leaves the manager not ready.
                    FavoritesManager.this.syncState = SyncState.NON_INITIALIZED;
                }
                FavoritesCallback favoritesCallback = callback;
                if (favoritesCallback != null) {
                    favoritesCallback.onComplete(bool.booleanValue());
                }
            }

            @Override
            protected void onPreExecute() {
                FavoritesManager.this.syncState = SyncState.INITIALIZING;
            }
        }.execute();
    }

    public void setFavoriteListId(String mediaId, int listId) {
        MediaMetadataCompat metadata;
        // Does nothing for a media id that is not a favorite. Otherwise it stores a copy of the
        // metadata with the list id clamped at 0, so -3 becomes 0.
        if (!TextUtils.isEmpty(mediaId) && (metadata = this.favorites.get(mediaId)) != null) {
            putFavorite(mediaId, new MediaMetadataCompat.Builder(metadata).putLong("com.zenvitra.android.FAVORITE_LIST_ID", Math.max(listId, 0)).build());
        }
    }

    /**
     * Called on the main thread from onPostExecute. When a sync is already running, it is called
     * at once from refreshFavorites.
     */
    public interface FavoritesCallback {
        void onComplete(boolean success);
    }
}
