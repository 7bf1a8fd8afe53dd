/*
 * Parses feed entries from JSON into a tree of FeedItem objects, each carrying display fields, an
 * "out" time kept in milliseconds, and child items. getTypeIndex maps the type to its position in
 * TYPE_NAMES. isValid, built on that index, filters children during parsing. The top-level item
 * itself is not validated, so callers check isValid on it.
 */
package data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItem {

    /**
     * Order matters: getTypeIndex returns the array position, so "single" gives 2, and reordering
     * changes the indexes callers see.
     */
    private static final String[] TYPE_NAMES = new String[] {
        "slider",
        "single_img",
        "single",
        "album_premiere"
    };

    public static FeedItem fromJson(final JSONObject json) throws JSONException {
        final FeedItem feedItem = new FeedItem();
        // Only "item_type" is required and throws when absent. The other string fields default to
        // "", and "out" defaults to 0.
        feedItem.setType(json.getString("item_type"));
        feedItem.setId(json.optString("id"));
        feedItem.setUrl(json.optString("url"));
        feedItem.setImageUrl(json.optString("image_url"));
        feedItem.setText(json.optString("text"));
        feedItem.setIcon(json.optString("icon"));
        feedItem.setBackgroundColor(json.optString("background_color"));
        feedItem.setColor(json.optString("color"));
        feedItem.setArtistName(json.optString("artist_name"));
        feedItem.setAlbumName(json.optString("album_name"));
        feedItem.setOutTime(json.optLong("out"));

        // remove detaches "items" from the passed JSON object, so the caller's object loses that
        // key. A non-array value under "items" fails the cast with ClassCastException.
        final JSONArray items = (JSONArray) json.remove("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                final JSONObject childJson = items.getJSONObject(i);
                // Children are parsed recursively, so nesting can go to any depth. Invalid
                // children are dropped silently: types "slider" and "video" keep only the slider.
                // A malformed child object still throws.
                final FeedItem childItem = fromJson(childJson);
                if (childItem.isValid()) {
                    feedItem.addChild(childItem);
                }
            }
        }

        return feedItem;
    }

    private String albumName;

    private String artistName;

    private String backgroundColor;

    private String color;

    /**
     * The list is returned directly by getChildren, so changes made by callers alter this item.
     */
    private final List<FeedItem> children = new ArrayList<>();

    private String icon;

    private String id;

    private String imageUrl;

    private String type;

    private long outTime;

    private String text;

    private String url;

    public FeedItem() {
        super();
    }

    public void addChild(final FeedItem child) {
        children.add(child);
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getColor() {
        return color;
    }

    public String getIcon() {
        return icon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getType() {
        return type;
    }

    public int getTypeIndex() {
        // A null or empty type gives -1 without a lookup. An unknown non-empty type also gives -1,
        // from indexOf.
        if (!TextUtils.isEmpty(type)) {
            return Arrays.asList(TYPE_NAMES).indexOf(type);
        } else {
            return -1;
        }
    }

    public List<FeedItem> getChildren() {
        return children;
    }

    public long getOutTime() {
        return outTime;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isValid() {
        return getTypeIndex() >= 0;
    }

    public void setAlbumName(final String albumName) {
        this.albumName = albumName;
    }

    public void setArtistName(final String artistName) {
        this.artistName = artistName;
    }

    public void setBackgroundColor(final String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setColor(final String color) {
        this.color = color;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public void setOutTime(final long outTime) {
        // The input is taken as seconds and stored as milliseconds, so 1500 becomes 1500000.
        // Passing an already converted value would scale it again.
        this.outTime = outTime * 1000L;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
