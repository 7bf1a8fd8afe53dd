package app.media;

import android.support.v4.media.MediaMetadataCompat;

/**
 * Blog keyed by blogId. countryCode and countryName stay null when the two-argument constructor is
 * used.
 */
public class Blog extends MediaItem {
    public final String blogId;
    public String countryCode;
    public String countryName;

    public Blog(String str, MediaMetadataCompat mediaMetadataCompat) {
        this.blogId = str;
        this.metadata = mediaMetadataCompat;
    }

    @Override // app.media.MediaItem
    public String getMediaId() {
        return this.blogId;
    }

    public Blog(String str, MediaMetadataCompat mediaMetadataCompat, String str2, String str3) {
        this(str, mediaMetadataCompat);
        this.countryCode = str2;
        this.countryName = str3;
    }
}
