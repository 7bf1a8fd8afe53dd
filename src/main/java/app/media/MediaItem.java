/*
 * Base type for media entries, with equality defined by runtime class plus media id.
 */
package app.media;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

public abstract class MediaItem {
    public MediaMetadataCompat metadata;

    public abstract String getMediaId();

    /**
     * Items of different subclasses are never equal, even when their ids match.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass() && TextUtils.equals(getMediaId(), ((MediaItem) obj).getMediaId());
    }

    @Override
    public int hashCode() {
        // getMediaId must not return null here, or hashCode throws.
        return getMediaId().hashCode();
    }
}
