/*
 * Wraps a media id and its MediaMetadataCompat as a track, and converts track metadata to and from
 * JSON. toJson and fromJson work on the same fixed set of keys: standard metadata keys plus custom
 * string keys. So a list written with toJsonArray can be read back with fromJsonArray in the same
 * order. The metadata field is inherited from MediaItem and set by the constructor.
 * TRACK_NUMBER_ORDER sorts tracks by that metadata's track number.
 */
package app.media;

import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A track object.
 */
public class MediaTrack extends MediaItem {
    /**
     * Returned by getMediaId; the constructor does not check that it equals the media id stored
     * inside the metadata.
     */
    public final String mediaId;

    /**
     * Ascending by track number, so tracks numbered 3 and 1 sort as 1, 3;
     * MediaMetadataCompat.getLong yields 0 for a missing track number, so such tracks sort first.
     */
    public static final Comparator<MediaTrack> TRACK_NUMBER_ORDER = new Comparator<MediaTrack>() {
        @Override public int compare(MediaTrack a, MediaTrack b) {
            // Long.compareTo is used rather than subtraction, since a difference of two longs can
            // overflow or lose its sign when narrowed to the int result.
            return Long.valueOf(
                    a.metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)
            ).compareTo(
                    b.metadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)
            );
        }
    };

    /**
     * Stores the metadata reference as given, without copying it.
     */
    public MediaTrack(String mediaId, MediaMetadataCompat metadata) {
        this.mediaId = mediaId;
        this.metadata = metadata;
    }

    /**
     * Inverse of toJson and reads the same keys. Every key but the art URI, which a track may
     * lack, is required: getString and getLong throw JSONException when one is missing, so a key
     * added here must also be added to toJson, or previously written JSON stops parsing.
     */
    public static MediaMetadataCompat fromJson(
            JSONObject json
    ) throws JSONException {
        // Returns bare metadata rather than a MediaTrack; the caller pairs it with a media id.
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, json.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, json.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, json.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, json.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION))
                .putString("com.zenvitra.android.SPECIAL_DESCRIPTION", json.getString("com.zenvitra.android.SPECIAL_DESCRIPTION"))
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, json.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, json.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER))
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, json.optString(MediaMetadataCompat.METADATA_KEY_ART_URI, null))
                .putString("com.zenvitra.android.MEDIA_URI", json.getString("com.zenvitra.android.MEDIA_URI"))
                .putLong("com.zenvitra.android.HEART_RATING", json.getLong("com.zenvitra.android.HEART_RATING"))
                .putLong("com.zenvitra.android.HEART_COUNT", json.getLong("com.zenvitra.android.HEART_COUNT"))
                .putLong("com.zenvitra.android.DISABLED", json.getLong("com.zenvitra.android.DISABLED"))
                .putLong("com.zenvitra.android.FAVORITE_LIST_ID", json.getLong("com.zenvitra.android.FAVORITE_LIST_ID"))
                .putString("com.zenvitra.android.WEB_URI", json.getString("com.zenvitra.android.WEB_URI"))
                .putString("com.zenvitra.android.DISPLAY_STYLE", json.getString("com.zenvitra.android.DISPLAY_STYLE"))
                .putString("com.zenvitra.android.MEDIA_TYPE", json.getString("com.zenvitra.android.MEDIA_TYPE"))
                .putString("com.zenvitra.android.SOUNDCLOUD_ID", json.getString("com.zenvitra.android.SOUNDCLOUD_ID"))
                .putLong("com.zenvitra.android.ARTIST_FOLLOWED", json.getLong("com.zenvitra.android.ARTIST_FOLLOWED"))
                .putString(MediaMetadataCompat.METADATA_KEY_COMPILATION, json.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION))
                .putString("com.zenvitra.android.BLOG", json.getString("com.zenvitra.android.BLOG"))
                .putString("com.zenvitra.android.BLOG_NAME", json.getString("com.zenvitra.android.BLOG_NAME"))
                .build();
    }

    /**
     * Parses elements in index order, so the list matches the array; an empty array yields an
     * empty list.
     */
    public static List<MediaMetadataCompat> fromJsonArray(
            JSONArray jsonArray
    ) throws JSONException {
        List<MediaMetadataCompat> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // getJSONObject throws when an element is not an object, and fromJson throws on a
            // missing required key; either way nothing parsed so far is returned.
            result.add(fromJson(jsonArray.getJSONObject(i)));
        }
        return result;
    }

    /**
     * Keeps the list order, so fromJsonArray on the result rebuilds the same sequence; an empty
     * list gives an empty array and a null list throws NullPointerException from the loop.
     */
    public static JSONArray toJsonArray(
            List<MediaMetadataCompat> trackMetadata
    ) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (MediaMetadataCompat metadata : trackMetadata) {
            jsonArray.put(toJson(metadata));
        }
        return jsonArray;
    }

    /**
     * Writes every key fromJson reads. A null string from the metadata removes that key from the
     * JSONObject; only the art URI may be null, and fromJson reads its absence back as null.
     */
    public static JSONObject toJson(
            MediaMetadataCompat trackMetadata
    ) throws JSONException {
        // JSONObject.put returns the same object, so the chain fills one object; long keys are
        // always written, because MediaMetadataCompat.getLong gives 0 for an absent key.
        return new JSONObject()
                .put(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, trackMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                .put(MediaMetadataCompat.METADATA_KEY_TITLE, trackMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                .put(MediaMetadataCompat.METADATA_KEY_ARTIST, trackMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                .put(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, trackMetadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION))
                .put("com.zenvitra.android.SPECIAL_DESCRIPTION", trackMetadata.getString("com.zenvitra.android.SPECIAL_DESCRIPTION"))
                .put(MediaMetadataCompat.METADATA_KEY_DURATION, trackMetadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
                .put(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackMetadata.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER))
                .put(MediaMetadataCompat.METADATA_KEY_ART_URI, trackMetadata.getString(MediaMetadataCompat.METADATA_KEY_ART_URI))
                .put("com.zenvitra.android.MEDIA_URI", trackMetadata.getString("com.zenvitra.android.MEDIA_URI"))
                .put("com.zenvitra.android.HEART_RATING", trackMetadata.getLong("com.zenvitra.android.HEART_RATING"))
                .put("com.zenvitra.android.HEART_COUNT", trackMetadata.getLong("com.zenvitra.android.HEART_COUNT"))
                .put("com.zenvitra.android.DISABLED", trackMetadata.getLong("com.zenvitra.android.DISABLED"))
                .put("com.zenvitra.android.FAVORITE_LIST_ID", trackMetadata.getLong("com.zenvitra.android.FAVORITE_LIST_ID"))
                .put("com.zenvitra.android.WEB_URI", trackMetadata.getString("com.zenvitra.android.WEB_URI"))
                .put("com.zenvitra.android.DISPLAY_STYLE", trackMetadata.getString("com.zenvitra.android.DISPLAY_STYLE"))
                .put("com.zenvitra.android.MEDIA_TYPE", trackMetadata.getString("com.zenvitra.android.MEDIA_TYPE"))
                .put("com.zenvitra.android.SOUNDCLOUD_ID", trackMetadata.getString("com.zenvitra.android.SOUNDCLOUD_ID"))
                .put("com.zenvitra.android.ARTIST_FOLLOWED", trackMetadata.getLong("com.zenvitra.android.ARTIST_FOLLOWED"))
                .put(MediaMetadataCompat.METADATA_KEY_COMPILATION, trackMetadata.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION))
                .put("com.zenvitra.android.BLOG", trackMetadata.getString("com.zenvitra.android.BLOG"))
                .put("com.zenvitra.android.BLOG_NAME", trackMetadata.getString("com.zenvitra.android.BLOG_NAME"));
    }

    @Override
    public String getMediaId() {
        // The field set at construction, not a fresh read of the metadata's media id key.
        return mediaId;
    }
}
