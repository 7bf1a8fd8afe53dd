/*
 * Album metadata together with its tracks, plus a shared date format and a comparator that orders
 * album metadata by its DATE string. Duration and track count are worked out from the track list
 * each time they are asked for, so they follow whatever tracks are in the list.
 */
package app.media;

import android.annotation.SuppressLint;
import android.support.v4.media.MediaMetadataCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class Album extends MediaItem {
    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd, yyyy");
    /**
     * Sorts newest first by comparing the second date to the first. If either DATE string is
     * missing or fails to parse, the pair compares as equal.
     */
    public static final Comparator<MediaMetadataCompat> DATE_COMPARATOR = new Comparator<MediaMetadataCompat>() {
        @Override
        public int compare(MediaMetadataCompat left, MediaMetadataCompat right) {
            try {
                Date leftDate = Album.DATE_FORMAT.parse(left.getString("android.media.metadata.DATE"));
                return Album.DATE_FORMAT.parse(right.getString("android.media.metadata.DATE")).compareTo(leftDate);
            } catch (ParseException | NullPointerException e) {
                return 0;
            }
        }
    };
    public final String albumId;
    /**
     * Starts empty, so getDuration and getTrackCount return 0 until tracks are added.
     */
    public final ArrayList<MediaTrack> tracks = new ArrayList<>();

    public Album(String albumId, MediaMetadataCompat metadata) {
        this.albumId = albumId;
        this.metadata = metadata;
    }

    @Override
    public String getMediaId() {
        return this.albumId;
    }

    /**
     * Adds up each track's DURATION value, counting a track with null metadata as 0. Example:
     * tracks of 180000 and 240000 give 420000.
     */
    public long getDuration() {
        long duration = 0;
        for (MediaTrack mediaTrack : this.tracks) {
            MediaMetadataCompat metadata = mediaTrack.metadata;
            duration += metadata != null ? metadata.getLong("android.media.metadata.DURATION") : 0;
        }
        return duration;
    }

    public long getTrackCount() {
        return this.tracks.size();
    }
}
