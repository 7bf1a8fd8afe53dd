/*
 * Blog metadata keyed by blogId, with an optional country code and name.
 */
package app.media;

import android.support.v4.media.MediaMetadataCompat;

public class Blog extends MediaItem {
    public final String blogId;
    /**
     * Stays null unless the four-argument constructor was used.
     */
    public String countryCode;
    public String countryName;

    public Blog(String blogId, MediaMetadataCompat metadata) {
        this.blogId = blogId;
        this.metadata = metadata;
    }

    @Override
    public String getMediaId() {
        return this.blogId;
    }

    public Blog(String blogId, MediaMetadataCompat metadata, String countryCode, String countryName) {
        this(blogId, metadata);
        this.countryCode = countryCode;
        this.countryName = countryName;
    }
}
