/*
 * Builds Genre objects from a JSON array fetched through ApiClient, one per tag.
 */
package app.media;

import android.support.v4.media.MediaMetadataCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import api.ApiSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.playback2.ApiClient;
import app.playback2.UriRouter;
import app.util.StringUtils;

public class GenreParser {
    private ApiClient api = ApiClient.getInstance();

    Genre parseGenre(JSONObject json) throws JSONException {
        // tag_name is required. The raw tag builds the URI, and the title-cased form becomes the
        // display TITLE.
        String tagName = json.getString("tag_name");
        String titleCase = StringUtils.toTitleCase(tagName);
        String uri = UriRouter.buildGenreUri(tagName).toString();
        // Any genre whose object has a priority key, whatever its value, is put in "genre_basics".
        return new Genre(uri, new MediaMetadataCompat.Builder().putString("android.media.metadata.MEDIA_ID", uri).putString("android.media.metadata.TITLE", titleCase).build(), json.has("priority") ? "genre_basics" : "genre_everything");
    }

    public Iterator<Genre> fetchGenres(ApiSession s) throws IOException, JSONException {
        ArrayList result = new ArrayList();
        JSONArray genres = this.api.fetchArray(s);
        for (int i = 0; i < genres.length(); i++) {
            result.add(parseGenre(genres.getJSONObject(i)));
        }
        return result.iterator();
    }
}
