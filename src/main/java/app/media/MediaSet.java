/*
 * Wraps a set's metadata together with the sets parsed from its related list. Supports title
 * lookup by related set id and collects the related metadata. Titles that begin with "Popular Week
 * " are shown without that prefix.
 */
package app.media;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class MediaSet extends MediaItem {
    public final ArrayList<MediaSet> relatedSets = new ArrayList<>();
    public final String id;
    
    public MediaSet(String id, MediaMetadataCompat metadata) {
        this.id = id;
        this.metadata = metadata;
    }
    
    private String getDisplayTitle() {
        String setTitle = (String) metadata.getDescription().getTitle();
        
        // drop the "Popular Week " prefix
        if (setTitle != null && isPopularWeek()) {
            // Skips the 13 characters of "Popular Week ", so "Popular Week 12" becomes "12".
            setTitle = setTitle.substring(13);
        }
        
        return setTitle;
    }
    
    @Override
    public String getMediaId() {
        return id;
    }
    
    /**
     * Returns the display title of the first related set whose id equals setId. Returns null when
     * none matches, or when the match has no metadata.
     */
    public CharSequence findTitleOf(String setId) {
        for (MediaSet relatedSet : relatedSets) {
            if (TextUtils.equals(setId, relatedSet.id)) {
                if (relatedSet.metadata != null) {
                    return relatedSet.getDisplayTitle();
                }
            }
        }
        return null;
    }
    
    /**
     * Related sets without metadata are logged and left out, so the result can be shorter than
     * relatedSets.
     */
    public List<MediaMetadataCompat> getRelatedMetadata() {
        List<MediaMetadataCompat> metadataList = new ArrayList<>();
        for (MediaSet relatedSet : relatedSets) {
            MediaMetadataCompat metadata = relatedSet.metadata;
            if (metadata != null) {
                metadataList.add(metadata);
            } else {
                Logger.w("Missing set - relatedSet.metadata. id=" + relatedSet.id);
            }
        }
        return metadataList;
    }
    
    public boolean isPopularWeek() {
        String setTitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        return setTitle.startsWith("Popular Week ");
    }
    
}
