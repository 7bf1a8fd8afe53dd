package app.media;

import android.support.v4.media.MediaMetadataCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import api.ApiSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.playback2.ApiClient;
import app.playback2.UriRouter;
import media.MusicUtils;

/**
 * Fetches track data from the track endpoint.
 */
public class TrackFetcher {
    private ApiClient api;
    private FavoritesManager stats;

    /**
     * Both collaborators are taken from singletons when constructed.
     */
    public TrackFetcher() {
        api = ApiClient.getInstance();

        stats = FavoritesManager.getInstance();
    }

    /**
     * Parse a track from a JSON object.
     *
     * @param json The JSON object to parse.
     * @param appendStats Whether to read heart rating and list id from the JSON or from the favorites cache.
     * @return A track wrapping the parsed metadata.
     * @throws JSONException If there is a JSON error.
     */
    MediaTrack parseTrack(
            JSONObject json,
            boolean appendStats
    ) throws JSONException {
        // The item id is the only required field and throws if absent. All other fields use opt
        // defaults: empty string, 0 or false.
        final String id = json.getString("itemid");

        final String uri = MusicUtils.buildServeUrl(id);

        // Prefers the large thumbnail, then medium, then the plain one, else null.
        final String art = json.optString(
                "thumb_url_large",
                json.optString("thumb_url_medium", json.optString("thumb_url", null))
        );

        // Seconds to milliseconds, e.g. 1500 becomes 1500000. A missing value gives 0.
        final long heart = appendStats
                ? (json.optLong("ts_loved_me") * 1000L)
                : stats.getHeartRating(id);

        final long playlistId = appendStats
                ? json.optInt("p_id")
                : stats.getFavoriteListId(id);

        // Stored as 1 or 0 because the metadata holds no booleans.
        final long disabled = json.optBoolean("pub_audio_unavail") ? 1 : 0;

        final String compilation;
        // A user source wins over a query. With neither, the site name is used, and an empty one
        // gives "compilation_post_".
        if (json.has("via_user")) {
            compilation = "compilation_user_" + json.getString("via_user");
        } else if (json.has("via_query")) {
            compilation = "compilation_search_" + json.getString("via_query");
        } else {
            compilation = "compilation_post_" + json.optString("sitename");
        }

        // A missing site id builds the blog URI from "0".
        final String blog = UriRouter.buildBlogUri(String.valueOf((json.optLong("siteid")))).toString();

        String type;
        // optString returns "" rather than null, so an absent or unknown type falls to "other".
        switch (json.optString("media_type")) {
            case "bandcamp":
                type = "bandcamp";
                break;
            case "audius":
                type = "audius";
                break;
            case "soundcloud":
                type = "soundcloud";
                break;
            default:
                type = "other";
                break;
        }

        // Duration is sent in seconds and stored in milliseconds, e.g. 215 becomes 215000. The
        // track number comes from "rank".
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, json.optString("title"))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, json.optString("artist"))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, json.optString("description"))
                .putString("com.zenvitra.android.SPECIAL_DESCRIPTION", json.optString("special_description"))
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, json.optLong("time") * 1000L)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, json.optInt("rank"))
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, art)
                .putString("com.zenvitra.android.MEDIA_URI", uri)
                .putLong("com.zenvitra.android.HEART_RATING", heart)
                .putLong("com.zenvitra.android.HEART_COUNT", json.optLong("loved_count"))
                .putLong("com.zenvitra.android.DISABLED", disabled)
                .putLong("com.zenvitra.android.FAVORITE_LIST_ID", playlistId)
                .putString("com.zenvitra.android.WEB_URI", json.optString("posturl"))
                .putString("com.zenvitra.android.DISPLAY_STYLE", json.optString("display_style"))
                .putString("com.zenvitra.android.MEDIA_TYPE", type)
                .putString("com.zenvitra.android.SOUNDCLOUD_ID", json.optString("soundcloud_id"))
                .putLong("com.zenvitra.android.ARTIST_FOLLOWED", json.optInt("followed_artist"))
                .putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, compilation)
                .putString("com.zenvitra.android.BLOG", blog)
                .putString("com.zenvitra.android.BLOG_NAME", json.optString("sitename"))
                .build();

        return new MediaTrack(id, metadata);
    }

    /**
     * Fetch a list of tracks. This will perform blocking IO.
     *
     * @param session The user session.
     * @param interval The page size.
     * @param page The page number.
     * @param appendLovedItemStats Whether to fetch through the uncached endpoint.
     * @return An iterator over the parsed tracks.
     * @throws IOException Connection error.
     * @throws JSONException JSON parse error.
     */
    public Iterator<MediaTrack> fetchTracks(
            ApiSession session,
            int interval,
            int page,
            boolean appendLovedItemStats
    ) throws IOException, JSONException {
        // The whole page is parsed before returning, so one bad item throws and discards the page.
        List<MediaTrack> items = new ArrayList<>();

        // fetch a page worth of track data
        JSONArray array = appendLovedItemStats
                ? api.fetchArrayPageNoCache(session, interval, page)
                : api.fetchArrayPageCached(session, interval, page);

        for (int i = 0; i < array.length(); i++) {
            // The uncached endpoint's JSON carries the user's heart rating and list id.
            MediaTrack item = parseTrack(array.getJSONObject(i), appendLovedItemStats);

            items.add(item);
        }

        return items.iterator();
    }

    /**
     * Fetch a list of tracks. This will perform blocking IO.
     *
     * @param session The user session.
     * @param interval The page size.
     * @param page The page number.
     * @return An iterator over the parsed tracks.
     * @throws IOException Connection error.
     * @throws JSONException JSON parse error.
     */
    public Iterator<MediaTrack> fetchLovedTracks(
            ApiSession session,
            int interval,
            int page
    ) throws IOException, JSONException {
        List<MediaTrack> items = new ArrayList<>();

        // fetch a page worth of track data
        JSONArray array = api.fetchArrayPageNoCache(session, interval, page);

        for (int i = 0; i < array.length(); i++) {
            // Heart rating and list id are read from the JSON instead of the favorites cache.
            MediaTrack item = parseTrack(array.getJSONObject(i), true);

            items.add(item);
        }

        return items.iterator();
    }
}
