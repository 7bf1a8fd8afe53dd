/*
 * Turns an album JSON object from the API into an Album, then turns each entry of its tracks array
 * into a MediaTrack. loadAlbum fetches the object through the shared ApiClient and calls
 * parseAlbum before any parseTrack call. Each track therefore receives metadata built by
 * parseAlbum, and copies its artist, cover, web link, compilation tag and album media id from it.
 */
package app.media;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.IOException;
import java.util.Date;

import api.ApiSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.playback2.ApiClient;
import app.playback2.UriRouter;

public class AlbumParser {
    /**
     * Shared API client, used only by loadAlbum to fetch the raw album JSON.
     */
    private ApiClient store;
    
    public AlbumParser() {
        store = ApiClient.getInstance();
    }
    
    /**
     * Requires a non-empty albumId. The "album" and "artist" fields are mandatory and throw
     * JSONException when absent; every other field may be missing.
     */
    Album parseAlbum(String albumId, JSONObject json) throws JSONException {
        if (TextUtils.isEmpty(albumId)) {
            throw new JSONException("Album's id can't be empty");
        }
        
        final String ID = UriRouter.buildPremiereUri(albumId).toString();
        // The cover falls back from artwork_url to artwork_url_med to artwork_url_sm, and becomes
        // null when none of them is present.
        final String COVER_URL = json.optString("artwork_url", json.optString("artwork_url_med", json.optString("artwork_url_sm", null)));
        // us_release_date is read as seconds since the epoch, so it is multiplied by 1000 to get
        // milliseconds before formatting. For example, 86400 becomes 86400000 ms and is shown as
        // "Jan 02, 1970" in a UTC time zone. A missing key leaves the date null.
        final String RELEASE_DATE = json.has("us_release_date") ? (String) DateFormat.format("MMM dd, yyyy", new Date(json.optLong("us_release_date") * 1000L)) : null;
        
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, ID)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, json.getString("album"))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, json.getString("artist"))
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, COVER_URL)
                .putString(MediaMetadataCompat.METADATA_KEY_DATE, RELEASE_DATE)
                .putString("com.zenvitra.android.WEB_URI", json.optString("us_link"))
                .putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, "compilation_post_Sound Harbor")
                .build();
        
        return new Album(ID, metadata);
    }
    
    MediaTrack parseTrack(JSONObject json, MediaMetadataCompat albumInfo) throws JSONException {
        // A track id is "premiere_" followed by sc_id. Both sc_id and stream_url are required and
        // throw JSONException when missing.
        String id = "premiere_" + json.getString("sc_id");
        String directUrl = json.getString("stream_url");
        
        // All album-level values come from the metadata built by parseAlbum, so the keys read here
        // must match the keys written there.
        final String ALBUM_ID = albumInfo.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        final String ALBUM_TITLE = albumInfo.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        final String ALBUM_ARTIST = albumInfo.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        final String ALBUM_COVER = albumInfo.getString(MediaMetadataCompat.METADATA_KEY_ART_URI);
        final String COMPILATION = albumInfo.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION);
        final String ALBUM_URL = albumInfo.getString("com.zenvitra.android.WEB_URI");
        final String DESCRIPTION = ALBUM_ARTIST + "'s new album " + ALBUM_TITLE + " is brought to you by Sound Harbor.";
        
        // The album's media id is stored under METADATA_KEY_ALBUM. A missing duration or track_num
        // becomes 0.
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, json.optString("title"))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, ALBUM_ARTIST)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, DESCRIPTION)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, json.optLong("duration"))
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, ALBUM_COVER)
                .putString("com.zenvitra.android.MEDIA_URI", directUrl)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, json.optInt("track_num"))
                .putString("com.zenvitra.android.WEB_URI", ALBUM_URL)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, ALBUM_ID)
                .putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, COMPILATION)
                .build();
        
        return new MediaTrack(id, metadata);
    }
    
    public Album loadAlbum(String albumId, ApiSession uri) throws IOException, JSONException {
        JSONObject json = store.fetchObject(uri, true);
        
        Album album = parseAlbum(albumId, json);
        
        // remove detaches the tracks array from the parsed object. The cast yields null when the
        // key is absent, and the album is then returned with no tracks.
        final JSONArray TRACKS = (JSONArray) json.remove("tracks");
        if (TRACKS != null) {
            for (int i = 0; i < TRACKS.length(); i++) {
                // json is reused for each track object. A malformed track throws, and that aborts
                // the whole album load.
                json = TRACKS.getJSONObject(i);
                album.tracks.add(parseTrack(json, album.metadata));
            }
        }
        return album;
    }
}
