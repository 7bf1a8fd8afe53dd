/*
 * Every request passes through one path. api() joins a path to the base URL; request() adds the
 * User-Agent and, when a token is stored, the bearer header; call() tags the request and creates
 * an unstarted Call on the shared client. The blocking get(url, cached) runs on the calling thread
 * and may serve the body from, or store it in, an in-memory map keyed by the full URL string.
 * Because of that key, each page and each parameter set is cached separately. init replaces any
 * earlier instance.
 */
package app.playback2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import api.ApiSession;
import app.util.NetworkUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of its API under apiBaseUrl(). The fetch methods block and return parsed JSON
 * (the cached ones keep the body of each URL until clearCache); the others return a call, tagged
 * for cancelRequest, that the caller enqueues with a parser. Requests carry the signed-in user's
 * token, read from the default preferences under AUTH_TOKEN. getInstance returns null until init
 * has run.
 */
public class ApiClient {

    /**
     * Items per page of the user lists (friends, track users, user search).
     */
    private static final int USER_PAGE_SIZE = 20;

    private static ApiClient instance;

    private final Context context;
    private final OkHttpClient client;
    private final SharedPreferences preferences;
    /**
     * Keyed by the full URL, including the page and count parameters; entries stay until
     * clearCache, with no size limit.
     */
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    private ApiClient(Context context) {
        this.context = context;
        this.client = HttpClientHolder.getInstance().getClient();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static ApiClient init(Context context) {
        Context appContext = context.getApplicationContext();
        // The application context outlives activities; the given context is used only when there
        // is no application context.
        instance = new ApiClient(appContext != null ? appContext : context);
        return instance;
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * The API's root, from the system property zenvitra.api.url.
     */
    public static ApiSession apiBaseUrl() {
        // The property is read on every call, so a value set later applies to the next URL built;
        // the fallback root is used when it is unset.
        return ApiSession.parse(System.getProperty("zenvitra.api.url", "http://music.example/api"));
    }

    //
    // Blocking fetches
    //

    public JSONArray fetchArray(ApiSession s) throws IOException, JSONException {
        return new JSONArray(get(s.toString(), false));
    }

    public JSONArray fetchArrayCached(ApiSession s) throws IOException, JSONException {
        return new JSONArray(get(s.toString(), true));
    }

    public JSONObject fetchObject(ApiSession s, boolean cached) throws IOException, JSONException {
        return new JSONObject(get(s.toString(), cached));
    }

    /**
     * size is the page size and page the page number, from 1; a size of 0 asks for the whole list.
     */
    public JSONArray fetchArrayPageNoCache(ApiSession s, int size, int page) throws IOException, JSONException {
        return new JSONArray(get(pageUrl(s, size, page), false));
    }

    public JSONArray fetchArrayPageCached(ApiSession s, int size, int page) throws IOException, JSONException {
        return new JSONArray(get(pageUrl(s, size, page), true));
    }

    public void clearCache() {
        cache.clear();
    }

    private static String pageUrl(ApiSession s, int size, int page) {
        // A size of 0 or less sends the URL with no paging, so fetchArrayPageCached(s, 0, 3)
        // ignores page 3. Otherwise page and count are appended after any existing parameters:
        // size 20 and page 2 give page=2&count=20.
        if (size <= 0) {
            return s.toString();
        }
        return s.toBuilder()
                .addQueryParam("page", String.valueOf(page))
                .addQueryParam("count", String.valueOf(size))
                .build().toString();
    }

    /**
     * Only a 2xx body is returned (and cached); any other answer throws.
     */
    private String get(String url, boolean cached) throws IOException {
        // A cache miss, like every uncached request, goes to the network; an uncached fetch never
        // writes to the cache either.
        String body = cached ? cache.get(url) : null;
        if (body != null) {
            return body;
        }
        // execute() blocks the calling thread; try-with-resources closes the response, including
        // when the status check throws.
        try (Response response = client.newCall(request(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response. [" + response.code() + "] " + url);
            }
            // string() reads the whole body into memory.
            body = response.body().string();
        }
        // If two threads miss the same URL, both fetch it and the later put wins.
        if (cached) {
            cache.put(url, body);
        }
        return body;
    }

    //
    // Calls for the parsers
    //

    public Call login(String username, String password) {
        // A form-encoded POST to <root>/login, tagged so that cancelRequest can find it.
        return post("request_login_tag", "login", new FormBody.Builder()
                .add("username", username)
                .add("password", password));
    }

    public Call register(String username, String email, String password, boolean newsletter) {
        return post("request_register_tag", "register", new FormBody.Builder()
                .add("username", username)
                .add("email", email)
                .add("password", password)
                .add("newsletter", newsletter ? "1" : "0"));
    }

    public Call recoverPassword(String username) {
        return post("request_recover_password_tag", "recover_password", new FormBody.Builder()
                .add("username", username));
    }

    public Call checkEmail(String email) {
        // addQueryParam encodes the value, so an address containing '+' or '@' arrives intact.
        return get("request_check_email", api("check_email").addQueryParam("email", email));
    }

    public Call checkUsername(String username) {
        return get("request_check_username", api("check_username").addQueryParam("username", username));
    }

    public Call fetchWhatsNew() {
        return get("request_load_whats_new_tag", api("whats_new"));
    }

    public Call fetchMotds() {
        return get("request_load_motds_tag", api("motds"));
    }

    public Call fetchFriends(int page) {
        // All user lists share USER_PAGE_SIZE; page is passed as given, with no check for zero or
        // negative values.
        return get("request_load_friends_tag", userPage(api("me/friends"), page));
    }

    public Call getTrackUsers(String itemId, int page) {
        // appendPath encodes the id as one segment, so a '/' in it cannot add a segment: an id of
        // a/b gives tracks/a%2Fb/users.
        return get("request_load_track_users_tag",
                userPage(api("tracks").appendPath(itemId).appendSegment("users"), page));
    }

    public Call searchUsers(String query, int page) {
        return get("request_search_users_tag", userPage(api("search_users").addQueryParam("q", query), page));
    }

    public Call toggleUserFollow(long userId) {
        // The numeric userId is joined into the path as plain text with no encoding step.
        return post("request_toggle_user_follow_tag", "me/follow/users/" + userId, new FormBody.Builder());
    }

    public Call toggleBlogFollow(String blogId) {
        // blogId is encoded as a single segment, unlike the concatenation in toggleUserFollow.
        return post("request_toggle_blog_follow_tag", api("me/follow/blogs").appendPath(blogId), new FormBody.Builder());
    }

    /**
     * The same toggle as toggleBlogFollow, for the blog page.
     */
    public Call setBlogFollow(String blogId) {
        return toggleBlogFollow(blogId);
    }

    public Call toggleArtistFollow(String artistName) {
        // Artist names may contain spaces or slashes, and appendPath encodes them inside one
        // segment.
        return post("request_toggle_artist_follow_tag", api("me/follow/artists").appendPath(artistName),
                new FormBody.Builder());
    }

    /**
     * The names of favorite lists 1 to 3, as a JSON array of strings.
     */
    public Call getFavoriteListNames() {
        return get("request_favorite_list_names_tag", api("me/playlists"));
    }

    public Call changeFavoriteListName(int listId, String name) {
        // listId is joined into the path, so changeFavoriteListName(2, "Road") posts name=Road to
        // me/playlists/2.
        return post("request_favorite_list_name_tag", "me/playlists/" + listId, new FormBody.Builder()
                .add("name", name));
    }

    /**
     * Hearts the item, or takes the heart back when it has one.
     */
    public Call addItemToFavorites(String itemId) {
        return post("request_favorite_tag", "me/favorites", new FormBody.Builder().add("itemid", itemId));
    }

    public Call addToPlaylist(int listId, String itemId) {
        // Shares request_favorite_tag with addItemToFavorites and removeFromFavoriteList, so
        // cancelling that tag hits all three kinds of request.
        return post("request_favorite_tag", "me/playlists/" + listId + "/items", new FormBody.Builder()
                .add("itemid", itemId));
    }

    public Call removeFromFavoriteList(int listId, String itemId) {
        // A DELETE with no body on me/playlists/<listId>/items/<itemId>, with the item id encoded
        // as one segment.
        return call("request_favorite_tag",
                request(api("me/playlists/" + listId + "/items").appendPath(itemId).build().toString()).delete());
    }

    /**
     * pos is the playback position in seconds and ts the time of play in milliseconds.
     */
    public Call addToHistory(String itemId, String pos, String ts) {
        // A null pos or ts is sent as "0", so the form always carries all three fields.
        return post("request_history_tag", "me/history", new FormBody.Builder()
                .add("itemid", itemId)
                .add("pos", pos != null ? pos : "0")
                .add("ts", ts != null ? ts : "0"));
    }

    public Call addToHistoryWithTime(String itemId, int pos, long ts) {
        // For example, pos 95 and ts 12345 are sent as the strings "95" and "12345".
        return addToHistory(itemId, String.valueOf(pos), String.valueOf(ts));
    }

    /**
     * Reads the number of unread feed items (a plain number).
     */
    public Call getUnreadFeedCount() {
        // Shares its tag with clearUnreadFeedCount, so cancelling either tag also cancels the
        // other request.
        return get("request_unread_feed_count_tag", api("me/feed/unread"));
    }

    /**
     * Marks the feed read, so the unread count drops to zero.
     */
    public Call clearUnreadFeedCount() {
        return call("request_unread_feed_count_tag",
                request(api("me/feed/unread").build().toString()).delete());
    }

    public void cancelRequest(Object tag) {
        // Queued and running calls are both scanned, so a tagged request is cancelled whether or
        // not it has started. Only calls handed to the dispatcher are seen, so a returned Call
        // that was never enqueued is not reached. tag must not be null.
        for (Call call : client.dispatcher().queuedCalls()) {
            // equals is used, so the tag strings set in call() match by value.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public void cancelRequests(Object tag) {
        cancelRequest(tag);
    }

    private static ApiSession.Builder api(String path) {
        // appendSegment keeps slashes, so "me/playlists/2/items" becomes four segments under the
        // root.
        return apiBaseUrl().toBuilder().appendSegment(path);
    }

    private static ApiSession.Builder userPage(ApiSession.Builder builder, int page) {
        // Both parameters go after any already on the builder, giving for example
        // search_users?q=x&page=1&count=20.
        return builder.addQueryParam("page", String.valueOf(page))
                .addQueryParam("count", String.valueOf(USER_PAGE_SIZE));
    }

    private Call get(String tag, ApiSession.Builder url) {
        return call(tag, request(url.build().toString()));
    }

    private Call post(String tag, String path, FormBody.Builder form) {
        return post(tag, api(path), form);
    }

    private Call post(String tag, ApiSession.Builder url, FormBody.Builder form) {
        return call(tag, request(url.build().toString()).post(form.build()));
    }

    private Call call(String tag, Request.Builder request) {
        // The tag set here is what cancelRequest compares against.
        return client.newCall(request.tag(tag).build());
    }

    private Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder()
                .url(url)
                .header("User-Agent", NetworkUtils.getUserAgent());
        // The token is read for every request, so signing in or out applies to the next Call
        // built; Calls already built keep the headers they had.
        String token = preferences.getString("AUTH_TOKEN", null);
        // Without a token, no Authorization header is added.
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }
}
