/*
 * Fetches set JSON through the shared ApiClient and builds a MediaSet whose media id is the
 * set-tracks URI for its id. Each entry of related_lists is parsed recursively into its own
 * MediaSet. A set left with no related entries lists itself as its only related set, so callers
 * always find at least one.
 */
package app.media;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Collections;

import api.ApiSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.playback2.ApiClient;
import app.playback2.UriRouter;

import logging.Logger;

public class SetParser {
    private ApiClient store;
    
    public SetParser() {
        store = ApiClient.getInstance();
    }
    
    /**
     * Only the id must be non-empty. Title, cover, description and author are optional, and a
     * missing cover stays null.
     */
    MediaSet parseSet(String id, JSONObject json) throws JSONException {
        if (TextUtils.isEmpty(id)) {
            throw new JSONException("Set's id can't be empty");
        }
        
        final String ID = UriRouter.setTracksUri(id).toString();
        final String TITLE = json.optString("title");
        final String COVER_URL = json.optString("intro_image_url", null);
        final String DESCRIPTION = json.optString("intro_description");
        final String AUTHOR = json.optString("outro_description");
        
        MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, ID)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, TITLE)
                .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, COVER_URL)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, DESCRIPTION)
                .putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, AUTHOR)
                .build();
        
        MediaSet set = new MediaSet(ID, metadata);
        
        if (json.has("related_lists")) {
            final JSONArray RELATED = json.getJSONArray("related_lists");
            
            for (int i = 0; i < RELATED.length(); i++) {
                // Each related entry is parsed on its own, so a bad entry is logged and skipped
                // without losing the others.
                try {
                    json = RELATED.getJSONObject(i);
                    
                    String relatedId = json.getString("id");
                    // The recursive call also parses the entry's own related_lists. When the entry
                    // has none, it becomes its own related set.
                    MediaSet relatedSet = parseSet(relatedId, json);
                    
                    set.relatedSets.add(relatedSet);
                } catch (JSONException e) {
                    Logger.e("Error parsing set related set: " + e.getMessage());
                }
            }
            
            // Related sets of a Popular Week set are kept in reverse of the JSON order.
            if (set.isPopularWeek()) {
                Collections.reverse(set.relatedSets);
            }
        }
        
        // Also covers related_lists being present but every entry failing to parse.
        if (set.relatedSets.isEmpty()) {
            set.relatedSets.add(set); // current set as sole propagated item.
        }
        
        return set;
    }
    
    public MediaSet loadSet(String id, ApiSession uri) throws IOException, JSONException {
        JSONObject json = store.fetchObject(uri, true);
        return parseSet(id, json);
    }
}
