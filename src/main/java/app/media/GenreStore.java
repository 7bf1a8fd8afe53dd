/*
 * Refreshes the genre cache and an id list from one genre fetch.
 */
package app.media;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import api.ApiSession;

import org.json.JSONException;

import logging.Logger;

public class GenreStore extends MediaCache<Genre> {
    private final GenreParser parser = new GenreParser();

    public synchronized boolean loadGenres(ApiSession session, MediaIdList mediaIdList, boolean cached, int page) {
        try {
            // The parser builds its whole result before returning, so a failed fetch leaves the
            // list empty.
            mediaIdList.ids.clear();
            Iterator<Genre> fetchGenres = this.parser.fetchGenres(session);
            while (fetchGenres.hasNext()) {
                Genre next = fetchGenres.next();
                mediaIdList.ids.add(next.genreId);
                // A genre already cached under the same id keeps its existing object.
                this.items.putIfAbsent(next.genreId, next);
            }
            // Sorts by genre id, which is the genre URI, not by the display title.
            Collections.sort(mediaIdList.ids, Genre.NAME_COMPARATOR);
            return true;
        } catch (JSONException | IOException e) {
            Logger.log("Could not load genres: " + e.getMessage());
            return false;
        }
    }
}
