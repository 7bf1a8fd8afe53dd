/*
 * Caches sets parsed by SetParser, keyed by set id. A failed fetch or parse is logged and reported
 * as false.
 */
package app.media;

import java.io.IOException;

import api.ApiSession;

import org.json.JSONException;

import logging.Logger;

public class SetCache extends MediaCache<MediaSet> {
    private final SetParser parser;
    
    public SetCache() {
        parser = new SetParser();
    }
    
    public synchronized boolean loadSet(String id, ApiSession uri) {
        try {
            MediaSet set = parser.loadSet(id, uri);
            // putIfAbsent keeps the first loaded instance, so reloading a set does not replace the
            // cached one.
            items.putIfAbsent(set.id, set);
            return true;
        } catch (JSONException | IOException e) {
            Logger.e("Could not load set: " + e.getMessage());
            return false;
        }
    }
}
