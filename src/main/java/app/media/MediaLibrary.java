/*
 * Acts as the process-wide catalogue behind media browsing. init must run before getInstance; the
 * constructor creates one cache per kind of item, takes the FavoritesManager and starts a sync.
 * loadItem and loadItems resolve a media id through UriRouter and run the matching cache loader on
 * an AsyncTask, reporting through a LoadCallback. The shared idLists map records which ids are
 * loaded and the ordered child ids under each. getChildren, getTracks and the lookups read only
 * from these caches and lists. toggleHeart and setFavoriteList update the cache first, then
 * FavoritesManager, then the server.
 */
package app.media;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import api.ApiSession;

import media.MusicUtils;

import app.playback2.ApiClient;
import app.playback2.AppSettings;
import app.playback2.UriRouter;

import app.parser.BooleanParser;

import logging.Logger;

public class MediaLibrary {
    /**
     * Set only by init. getInstance returns null until init has run, and each init call replaces
     * the instance and starts a new sync.
     */
    private static MediaLibrary instance;
    
    private final Context context;
    private final ApiClient store;
    private final FavoritesManager syncManager;
    private final TrackLoader trackCache;
    private final BlogStore heartCache;
    private final SetCache setCache;
    private final GenreStore playlistCache;
    private final AlbumStore albumCache;
    
    /**
     * Maps a category or item media id to the ordered ids beneath it; having a key is exactly what
     * isLoaded checks. The map is concurrent because AsyncTask background work and the calling
     * thread both read and write it.
     */
    private final ConcurrentHashMap<String, MediaIdList> idLists;
    
    private MediaLibrary(Context context) {
        this.context = context;
        store = ApiClient.getInstance();
        trackCache = new TrackLoader();
        heartCache = new BlogStore();
        setCache = new SetCache();
        playlistCache = new GenreStore();
        albumCache = new AlbumStore();
        syncManager = FavoritesManager.getInstance();
        idLists = new ConcurrentHashMap<>();
        
        // Starts a favorites refresh at construction. When logged out, sync returns at once, and
        // the null callback means nothing is reported.
        sync(null);
    }
    
    public static void init(Context context) {
        instance = new MediaLibrary(context);
    }
    
    public static MediaLibrary getInstance() {
        return instance;
    }
    
    /**
     * Rebuilds the list for apiUri from FavoritesManager's favorites. The empty list is registered
     * before the loop. If an exception occurs, the key stays loaded with the ids added so far, and
     * false is returned.
     */
    private synchronized boolean loadTrackList(ApiSession apiUri) {
        try {
            // Favorites form one list, so the limit is set to the largest int.
            MediaIdList mediaIdList = new MediaIdList(Integer.MAX_VALUE);
            idLists.put(apiUri.toString(), mediaIdList);
            
            for (MediaMetadataCompat metadata : syncManager.getFavorites(apiUri)) {
                // Metadata without a description has no media id to list, so it is skipped.
                if (metadata.getDescription() == null) {
                    continue;
                }
                
                String mediaId = metadata.getDescription().getMediaId();
                mediaIdList.ids.add(mediaId);
                
                MediaTrack entry = new MediaTrack(mediaId, metadata);
                trackCache.addItem(mediaId, entry);
            }
            
            return true;
        } catch (Exception e) {
            Logger.e("Could not load tracks: " + e.getMessage());
            return false;
        }
    }
    
    /**
     * Loads the locally saved music list under the saved-page key. A null or empty list returns
     * false and leaves any earlier list for that key untouched.
     */
    private synchronized boolean loadFavorites() {
        List<MediaMetadataCompat> metadataList = MusicUtils.loadSavedMusicList(context);
        
        if (metadataList == null || metadataList.isEmpty()) {
            return false;
        }
        
        String mediaId = UriRouter.savedUri.toString();
        MediaIdList mediaIdList = new MediaIdList(Integer.MAX_VALUE);
        idLists.put(mediaId, mediaIdList);
        
        for (MediaMetadataCompat metadata : metadataList) {
            if (metadata.getDescription() == null) {
                continue;
            }
            
            String id = metadata.getDescription().getMediaId();
            mediaIdList.ids.add(id);
            
            // update metadata
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putLong("com.zenvitra.android.HEART_RATING", syncManager.getHeartRating(id))
                    .putLong("com.zenvitra.android.FAVORITE_LIST_ID", syncManager.getFavoriteListId(id))
                    .build();
            
            // construct entry
            MediaTrack entry = new MediaTrack(id, metadata);
            // Saved entries are cached with the current heart rating and favorite list id from
            // FavoritesManager, not with the values they were saved with.
            trackCache.addItem(id, entry);
        }
        
        return true;
    }
    
    /**
     * Calls syncFavorites, then rebuilds the list, both under this object's lock. Its result is
     * the result of loadTrackList.
     */
    private synchronized boolean refreshAndLoad(ApiSession apiUri) {
        syncManager.syncFavorites();
        return loadTrackList(apiUri);
    }
    
    /**
     * Registers an id list for each cached album not already keyed in idLists. Albums that are
     * already keyed are skipped, so their existing list is kept. Always returns true.
     */
    private synchronized boolean loadAlbums() {
        for (Album album : albumCache.getAllItems()) {
            if (idLists.containsKey(album.albumId)) {
                continue;
            }
            
            MediaIdList mediaIdList = new MediaIdList(Integer.MAX_VALUE);
            idLists.put(album.albumId, mediaIdList);
            
            // Sorts the album's own track list in place by track number. This fixes both the order
            // written to the id list and the order later seen through album.tracks.
            Collections.sort(album.tracks, MediaTrack.TRACK_NUMBER_ORDER);
            for (MediaTrack track : album.tracks) {
                mediaIdList.ids.add(track.mediaId);
                trackCache.addItem(track.mediaId, track);
            }
        }
        return true;
    }
    
    /**
     * Runs after a successful sync and refreshes the heart rating and favorite list id on cached
     * tracks. Tracks with empty ids and premiere tracks keep the metadata they were parsed with.
     */
    private void saveMetadata() {
        for (MediaTrack track : trackCache.getAllItems()) {
            if (!TextUtils.isEmpty(track.mediaId) && !MusicUtils.isPremiere(track.mediaId)) {
                MediaMetadataCompat METADATA = new MediaMetadataCompat.Builder(track.metadata)
                        .putLong("com.zenvitra.android.HEART_RATING", syncManager.getHeartRating(track.mediaId))
                        .putLong("com.zenvitra.android.FAVORITE_LIST_ID", syncManager.getFavoriteListId(track.mediaId))
                        .build();
                
                trackCache.updateMetadata(track.mediaId, METADATA);
            }
        }
    }
    
    private MediaBrowserCompat.MediaItem toBrowsableItem(MediaMetadataCompat source) {
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(source).build();
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }
    
    /**
     * Builds a category entry from the URI alone: the URI string is the media id, and UriRouter
     * supplies the title and subtitle. No loaded data is needed.
     */
    private MediaBrowserCompat.MediaItem toCategoryItem(ApiSession uri, Resources res) {
        MediaDescriptionCompat metadata = new MediaDescriptionCompat.Builder()
                .setMediaId(uri.toString())
                .setTitle(UriRouter.getPageTitle(uri, res))
                .setSubtitle(UriRouter.getModeLabel(uri, res))
                .build();
        return new MediaBrowserCompat.MediaItem(metadata, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }
    
    private MediaBrowserCompat.MediaItem toPlayableItem(MediaMetadataCompat source) {
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(source).build();
        return new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }
    
    /**
     * Returns the MEDIA_TYPE value of a cached track, or "other" when the track is not cached or
     * has no type.
     */
    public String getMediaType(String mediaId) {
        MediaMetadataCompat metadata = trackCache.getMetadata(mediaId);
        
        if (metadata != null) {
            String type = metadata.getString("com.zenvitra.android.MEDIA_TYPE");
            if (type != null) {
                return type;
            }
        }
        return "other";
    }
    
    /**
     * Looks up track metadata for the ids listed under mediaId. An unloaded id gives an empty id
     * list.
     */
    public List<MediaMetadataCompat> getTracks(String mediaId) {
        return trackCache.getMetadataList(getTrackIds(mediaId));
    }
    
    /**
     * Returns null when the track is not cached or lacks the key; getMediaUri behaves the same
     * way.
     */
    public String getSoundCloudId(String mediaId) {
        String soundCloudId = null;
        
        final MediaMetadataCompat metadata = trackCache.getMetadata(mediaId);
        if (metadata != null) {
            soundCloudId = metadata.getString("com.zenvitra.android.SOUNDCLOUD_ID");
        }
        
        return soundCloudId;
    }
    
    /**
     * MEDIA_URI holds the direct stream URL, which AlbumParser fills from stream_url for album
     * tracks.
     */
    public String getMediaUri(String mediaId) {
        String directMediaUri = null;
        
        final MediaMetadataCompat metadata = trackCache.getMetadata(mediaId);
        if (metadata != null) {
            directMediaUri = metadata.getString("com.zenvitra.android.MEDIA_URI");
        }
        
        return directMediaUri;
    }
    
    /**
     * Deletes the saved music list, the current song and the API client's cache. The in-memory
     * caches and id lists are left as they are; clearCaches empties those.
     */
    public void clearStorage() {
        MusicUtils.deleteSavedMusicList(context);
        MusicUtils.clearCurrentSong();
        ApiClient.getInstance().clearCache();
    }
    
    /**
     * Flags stored as longs count as set only when equal to 1. A missing key reads as 0, so an
     * absent flag means false.
     */
    public boolean isArtistFollowed(String mediaId) {
        MediaMetadataCompat metadata = trackCache.getMetadata(mediaId);
        return metadata != null && metadata.getLong("com.zenvitra.android.ARTIST_FOLLOWED") == 1;
    }
    
    /**
     * Reads from the blog cache, not the track cache, and setHeart writes there too.
     */
    public boolean isHearted(String mediaId) {
        MediaMetadataCompat metadata = heartCache.getMetadata(mediaId);
        return metadata != null && metadata.getLong("com.zenvitra.android.HEART_RATING") == 1;
    }
    
    public boolean isLoaded(String mediaId) {
        return idLists.containsKey(mediaId);
    }
    
    public boolean isDisabled(String mediaId) {
        MediaMetadataCompat metadata = trackCache.getMetadata(mediaId);
        return metadata != null && metadata.getLong("com.zenvitra.android.DISABLED") == 1;
    }
    
    /**
     * Only drops the id list; cached items stay. A later loadItems for the same id therefore
     * starts again as uncached.
     */
    public void unload(String mediaId) {
        if (isLoaded(mediaId)) {
            idLists.remove(mediaId);
        }
    }
    
    /**
     * Loads one blog, set or premiere album by media id in the background and reports on the main
     * thread. Invalid ids, or ids whose details URL cannot be built, report false at once, before
     * any task starts.
     */
    public void loadItem(final String mediaId, final LoadCallback callback) {
        final ApiSession parsed = UriRouter.parseUri(mediaId);
        if (!UriRouter.isHttpUri(parsed)) {
            Logger.e("Could not load item: missing itemId");
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }
        
        final ApiSession detailsUri = UriRouter.buildDetailsUri(parsed);
        if (detailsUri == null) {
            Logger.e("Could not load item: failed to construct url");
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }
        
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Checks run in order, so a URI matching several predicates is handled by the
                // first one. Anything else reports false.
                if (UriRouter.isBlogWithId(parsed)) {
                    return heartCache.loadBlog(detailsUri);
                }
                
                if (UriRouter.isSetPage(parsed)) {
                    return setCache.loadSet(UriRouter.getBlogOrSetId(parsed), detailsUri);
                }
                
                if (UriRouter.isPremiere(parsed)) {
                    // The album counts as loaded only if the fetch succeeded and its track list
                    // was registered. && skips loadAlbums when the fetch fails.
                    return albumCache.loadAlbum(UriRouter.getBlogOrSetId(parsed), detailsUri) && loadAlbums();
                }
                
                return false;
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        }.execute();
    }
    
    /**
     * Loads page number page of categoryId in the background. Pages start at 1; a page below 1, a
     * non-HTTP id or an unbuildable API URL reports false without starting a task.
     */
    public void loadItems(final String categoryId, final int page, final LoadCallback callback) {
        final ApiSession parsed = UriRouter.parseUri(categoryId);
        if (!UriRouter.isHttpUri(parsed)) {
            Logger.e("Could not load items: missing categoryId or not browsable");
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }
        
        if (page < 1) {
            Logger.e("Could not load items: page number is lower than 1");
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }
        
        final ApiSession apiUri = UriRouter.buildApiUri(parsed);
        if (apiUri == null) {
            Logger.e("Could not load items: failed to construct url");
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }
        
        new AsyncTask<Void, Void, Boolean>() {
            MediaIdList idList;
            boolean cached;
            
            @Override
            protected void onPreExecute() {
                idList = idLists.get(categoryId);
                cached = true;
                if (idList == null) {
                    // A new list takes its limit from the page size for this URI.
                    idList = new MediaIdList(MusicUtils.getPageSize(parsed));
                    cached = false;
                    idLists.put(categoryId, idList);
                }
            }
            
            @Override
            protected Boolean doInBackground(Void... params) {
                if (UriRouter.isCountryBlogs(parsed)) {
                    return heartCache.loadAllBlogs(apiUri, idList);
                }
                
                if (UriRouter.hasBlogSelection(parsed)) {
                    return heartCache.loadBlogPage(apiUri, idList, cached, page);
                }
                
                if (UriRouter.isGenresPage(parsed)) {
                    return playlistCache.loadGenres(apiUri, idList, cached, page);
                }
                
                if (UriRouter.isSavedPage(parsed)) {
                    // The saved and favorites branches ignore page and the list registered in
                    // onPreExecute; they write lists under their own keys.
                    return loadFavorites();
                }
                
                if (UriRouter.isFavoritesPlaylist(parsed)) {
                    return refreshAndLoad(parsed);
                }
                
                // Any other browsable URI is treated as a paged track list.
                return trackCache.loadTracks(apiUri, idList, cached, page);
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                if (callback != null) {
                    callback.onComplete(result);
                }
            }
        }.execute();
    }
    
    public void loadFirstPage(String mediaId, final LoadCallback callback) {
        loadItems(mediaId, 1, callback);
    }
    
    /**
     * Persists the current tracks of a loaded list as the saved music list. Premiere ids, non-HTTP
     * ids and unloaded lists are ignored.
     */
    public void saveTrackList(final String mediaId) {
        ApiSession uri = UriRouter.parseUri(mediaId);
        if (!UriRouter.isHttpUri(uri) || UriRouter.isPremiere(uri)) {
            return; // skip unsupported media
        }
        
        if (isLoaded(mediaId)) {
            List<MediaMetadataCompat> metaList = getTracks(mediaId);
            MusicUtils.saveMusicList(context, metaList);
        }
    }
    
    /**
     * Reports false at once when logged out. Otherwise, once the remote refresh finishes, a
     * success rewrites cached track flags, and success is reported only when at least one track is
     * cached.
     */
    public void sync(final LoadCallback callback) {
        if (!AppSettings.getInstance().isLoggedIn()) {
            if (callback != null) {
                callback.onComplete(false);
            }
            return;
        }
        
        syncManager.refreshFavorites(new FavoritesManager.FavoritesCallback() {
            @Override
            public void onComplete(boolean success) {
                if (success) {
                    saveMetadata();
                }
                
                if (callback != null) {
                    callback.onComplete(success && trackCache.size() > 0);
                }
            }
        });
    }
    
    /**
     * Syncs only while FavoritesManager is not initialized; otherwise it reports false without
     * syncing.
     */
    public void syncIfNeeded(final LoadCallback callback) {
        if (!syncManager.isInitialized()) {
            sync(callback);
            return;
        }
        
        if (callback != null) {
            callback.onComplete(false);
        }
    }
    
    /**
     * Moves a cached track to favorite list listId. An uncached track is ignored, and the callback
     * never runs in that case.
     */
    public void setFavoriteList(final String mediaId, final int listId, final FavoriteCallback callback) {
        final MediaMetadataCompat metadata = trackCache.getMetadata(mediaId);
        if (metadata == null) {
            return;
        }
        
        // Captured before the cache update so the server request and the callback can name the
        // list the track is leaving.
        final int previousListId = (int) metadata.getLong("com.zenvitra.android.FAVORITE_LIST_ID");
        
        // update our cache without waiting for server to respond
        MediaMetadataCompat metadataUpdate = new MediaMetadataCompat.Builder(metadata)
                .putLong("com.zenvitra.android.FAVORITE_LIST_ID", Math.max(listId, 0))
                .build();
        // Negative list ids are stored as 0 in the cache, while FavoritesManager receives listId
        // unchanged.
        trackCache.updateMetadata(mediaId, metadataUpdate);
        
        // update favorites
        syncManager.setFavoriteListId(mediaId, listId);
        
        // update remote server last
        if (listId == 0 && listId != previousListId) {
            // listId 0 means removal: for example, moving from list 3 to 0 removes the track from
            // list 3. Nothing is sent when the track was already in list 0, and a negative listId
            // sends no request.
            store.removeFromFavoriteList(previousListId, mediaId).enqueue(new BooleanParser() {
                @Override
                public void onSuccess(Boolean success) {
                    if (callback != null) {
                        callback.onComplete(true, listId, previousListId);
                    }
                }
            });
        } else if (listId > 0) {
            store.addToPlaylist(listId, mediaId).enqueue(new BooleanParser() {
                @Override
                public void onSuccess(Boolean success) {
                    if (callback != null) {
                        callback.onComplete(true, listId, previousListId);
                    }
                }
            });
        }
    }
    
    /**
     * Flips the heart state of a cached track, updating the cache, then FavoritesManager, then the
     * server. An uncached track is ignored.
     */
    public void toggleHeart(final String mediaId, final FavoriteCallback callback) {
        final MediaMetadataCompat metadata = trackCache.getMetadata(mediaId);
        if (metadata == null) {
            return;
        }
        
        // HEARTED is the new state: a rating of 0 or less means not yet hearted, so the toggle
        // hearts it. For example, rating 0 and count 5 give HEARTED true, count 6 and a rating of
        // the current time. A positive rating with count 5 gives count 4 and rating 0.
        final boolean HEARTED = metadata.getLong("com.zenvitra.android.HEART_RATING") <= 0L;
        final long count = metadata.getLong("com.zenvitra.android.HEART_COUNT") + (!HEARTED ? -1 : 1);
        final int previousListId = (int) metadata.getLong("com.zenvitra.android.FAVORITE_LIST_ID");
        
        // update our cache without waiting for server to respond
        MediaMetadataCompat metadataUpdate = new MediaMetadataCompat.Builder(metadata)
                .putLong("com.zenvitra.android.HEART_COUNT", count)
                .putLong("com.zenvitra.android.HEART_RATING", HEARTED ? System.currentTimeMillis() : 0L)
                .putLong("com.zenvitra.android.FAVORITE_LIST_ID", 0L)
                .build();
        // Both directions also reset the favorite list id to 0. previousListId keeps the old value
        // for the callback.
        trackCache.updateMetadata(mediaId, metadataUpdate);
        
        // update favorites
        if (HEARTED) {
            // FavoritesManager stores the updated metadata, with the timestamp as rating.
            syncManager.putFavorite(mediaId, metadataUpdate);
        } else {
            syncManager.removeFavorite(mediaId);
        }
        
        // update remote server last
        store.addItemToFavorites(mediaId).enqueue(new BooleanParser() {
            // The same request is sent for heart and unheart. When onSuccess runs, the callback
            // gets the new state and list 0.
            @Override
            public void onSuccess(Boolean success) {
                if (callback != null) {
                    callback.onComplete(HEARTED, 0, previousListId);
                }
            }
        });
    }
    
    /**
     * Writes ARTIST_FOLLOWED as 1 or 0 on a cached track so that isArtistFollowed reflects it.
     * Uncached ids are ignored.
     */
    public void setArtistFollowed(String mediaId, boolean followed) {
        MediaMetadataCompat metadata = trackCache.getMetadata(mediaId);
        if (metadata != null) {
            MediaMetadataCompat updatedMetadata = new MediaMetadataCompat.Builder(metadata)
                    .putLong("com.zenvitra.android.ARTIST_FOLLOWED", followed ? 1L : 0L)
                    .build();
            trackCache.updateMetadata(mediaId, updatedMetadata);
        }
    }
    
    /**
     * Works on the blog cache, matching isHearted. It stores 1 or 0, unlike the timestamp
     * toggleHeart writes for tracks.
     */
    public void setHeart(String mediaId, boolean hearted) {
        MediaMetadataCompat metadata = heartCache.getMetadata(mediaId);
        if (metadata != null) {
            MediaMetadataCompat updatedMetadata = new MediaMetadataCompat.Builder(metadata)
                    .putLong("com.zenvitra.android.HEART_RATING", hearted ? 1L : 0L)
                    .build();
            heartCache.updateMetadata(mediaId, updatedMetadata);
        }
    }
    
    /**
     * Empties every cache, the favorites and all id lists, so every id reads as unloaded
     * afterwards.
     */
    public void clearCaches() {
        trackCache.clearItems();
        heartCache.clearItems();
        setCache.clearItems();
        playlistCache.clearItems();
        albumCache.clearItems();
        syncManager.clearFavorites();
        
        idLists.clear();
    }
    
    
    /***** public accessors providing wrapped data ******/
    
    public Album getAlbum(String mediaId) {
        return albumCache.getItem(mediaId);
    }
    
    public Blog getArtist(String mediaId) {
        return heartCache.getItem(mediaId);
    }
    
    /**
     * Only blog, set and premiere ids resolve to a browsable item, and only once cached; other ids
     * give null.
     */
    public MediaBrowserCompat.MediaItem getMediaItem(String mediaId) {
        ApiSession parsed = UriRouter.parseUri(mediaId);
        
        if (UriRouter.isBlogWithId(parsed)) {
            MediaMetadataCompat metadata = heartCache.getMetadata(mediaId);
            return metadata != null ? toBrowsableItem(metadata) : null;
        }
        
        if (UriRouter.isSetPage(parsed)) {
            MediaMetadataCompat metadata = setCache.getMetadata(mediaId);
            return metadata != null ? toBrowsableItem(metadata) : null;
        }
        
        if (UriRouter.isPremiere(parsed)) {
            MediaMetadataCompat metadata = albumCache.getMetadata(mediaId);
            return metadata != null ? toBrowsableItem(metadata) : null;
        }
        
        return null;
    }
    
    /**
     * Returns an empty list for non-HTTP ids. Returns null when the list behind a genre, blog or
     * track page is not loaded yet. Pages with sibling URIs list those siblings as category
     * entries without needing a load.
     */
    public List<MediaBrowserCompat.MediaItem> getChildren(String mediaId, final Resources resources) {
        List<MediaBrowserCompat.MediaItem> results = new ArrayList<>();
        
        final ApiSession parsed = UriRouter.parseUri(mediaId);
        if (!UriRouter.isHttpUri(parsed)) {
            Logger.e("Skipping unmatched mediaId: " + mediaId);
            return results;
        }
        
        List<MediaMetadataCompat> metaList = null;
        
        // Read before branching. For an unloaded id this is empty, and the isLoaded checks below
        // turn that into a null result.
        List<String> ids = getTrackIds(mediaId);
        
        // Genre and blog-selection pages yield browsable children, pages with siblings yield
        // category entries, and all others yield playable tracks.
        if (UriRouter.isGenresPage(parsed)) {
            metaList = playlistCache.getMetadataList(ids);
        } else if (UriRouter.hasBlogSelection(parsed)) {
            metaList = heartCache.getMetadataList(ids);
        }
        
        if (metaList != null) {
            if (isLoaded(mediaId)) {
                for (MediaMetadataCompat metadata : metaList) {
                    results.add(toBrowsableItem(metadata));
                }
            } else {
                return null;
            }
        } else {
            List<ApiSession> siblingUris = UriRouter.getSiblingUris(parsed);
            if (siblingUris != null) {
                for (ApiSession apiUri : siblingUris) {
                    results.add(toCategoryItem(apiUri, resources));
                }
            } else if (isLoaded(mediaId)) {
                metaList = trackCache.getMetadataList(ids);
                for (MediaMetadataCompat metadata : metaList) {
                    results.add(toPlayableItem(metadata));
                }
                return results;
            } else {
                return null;
            }
        }
        
        return results;
    }
    
    public Iterable<String> getLoadedIds() {
        return idLists.keySet();
    }
    
    /**
     * Scans every loaded list for mediaId, so the cost grows with the number and size of the
     * lists. An empty id gives an empty result.
     */
    public List<String> getIdsContaining(String mediaId) {
        List<String> ids = new ArrayList<>();
        
        if (!TextUtils.isEmpty(mediaId)) {
            for (String id : getLoadedIds()) {
                if (getTrackIds(id).contains(mediaId)) {
                    ids.add(id);
                }
            }
        }
        
        return ids;
    }
    
    public Genre getPlaylist(String mediaId) {
        return playlistCache.getItem(mediaId);
    }
    
    /**
     * Returns a copy, so callers can iterate while background loads add ids. An unloaded id gives
     * an immutable empty list.
     */
    public synchronized List<String> getTrackIds(String playlistId) {
        if (!isLoaded(playlistId)) {
            return Collections.emptyList();
        }
        
        return new ArrayList<>(idLists.get(playlistId).ids);
    }
    
    public MediaBrowserServiceCompat.BrowserRoot getRoot(int clientUid) {
        // only the system (uid 1000) and this app itself get a browsable root
        if (1000 == clientUid || Process.myUid() == clientUid) {
            // The root media id is the router's root URI string, with no extras.
            return new MediaBrowserServiceCompat.BrowserRoot(UriRouter.rootUri.toString(), null);
        } else {
            return null;
        }
    }
    
    public MediaSet getSet(String mediaId) {
        return setCache.getItem(mediaId);
    }
    
    public MediaTrack getTrackEntry(String mediaId) {
        return trackCache.getItem(mediaId);
    }
    
    /**
     * Returns 0 when the track is not cached or has no duration.
     */
    public long getDuration(String mediaId) {
        long duration = 0;
        
        MediaMetadataCompat metadata = trackCache.getMetadata(mediaId);
        if (metadata != null) {
            duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        }
        
        return duration;
    }
    
    /**
     * Receives the new favorite state plus the list ids after and before the change; toggleHeart
     * always passes 0 as the new list.
     */
    public interface FavoriteCallback {
        void onComplete(boolean favorite, int newListId, int previousListId);
    }
    
    public interface LoadCallback {
        void onComplete(boolean success);
    }
}
