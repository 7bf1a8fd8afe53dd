/*
 * Genre metadata with its id and a category label, and a comparator for ordering genre id strings.
 */
package app.media;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Comparator;

public class Genre extends MediaItem {
    /**
     * Plain case-sensitive String order, so uppercase letters sort before lowercase.
     */
    public static final Comparator<String> NAME_COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String left, String right) {
            return left.compareTo(right);
        }
    };
    /**
     * Set by GenreParser to either "genre_basics" or "genre_everything".
     */
    public final String category;
    public final String genreId;

    public Genre(String genreId, MediaMetadataCompat metadata, String category) {
        this.genreId = genreId;
        this.category = category;
        this.metadata = metadata;
    }

    @Override
    public String getMediaId() {
        return this.genreId;
    }
}
