/*
 * Loads single albums through an AlbumParser and caches each one under its albumId.
 */
package app.media;

import java.io.IOException;

import api.ApiSession;

import org.json.JSONException;

import logging.Logger;

public class AlbumStore extends MediaCache<Album> {
    private final AlbumParser parser = new AlbumParser();

    /**
     * Returns false when the parser gives null or fails with a JSON or I/O error. If an album with
     * the same id is already cached, the cached instance is kept, but the call still returns true.
     */
    public synchronized boolean loadAlbum(String id, ApiSession session) {
        try {
            Album album = this.parser.loadAlbum(id, session);
            if (album != null) {
                this.items.putIfAbsent(album.albumId, album);
                return true;
            }
        } catch (JSONException | IOException e) {
            Logger.log("Could not load album: " + e.getMessage());
        }
        return false;
    }
}
