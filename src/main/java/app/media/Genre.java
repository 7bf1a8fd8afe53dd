package app.media;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Comparator;

public class Genre extends MediaItem {
    /**
     * Case-sensitive natural order of genre ids.
     */
    public static final Comparator<String> NAME_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String str, String str2) {
            return str.compareTo(str2);
        }
    };
    /**
     * GenreParser sets this to "genre_basics" or "genre_everything".
     */
    public final String category;
    public final String genreId;

    public Genre(String str, MediaMetadataCompat mediaMetadataCompat, String str2) {
        this.genreId = str;
        this.category = str2;
        this.metadata = mediaMetadataCompat;
    }

    @Override // app.media.MediaItem
    public String getMediaId() {
        return this.genreId;
    }
}
