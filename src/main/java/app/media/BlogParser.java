/*
 * Turns blog JSON from ApiClient into Blog objects whose MediaMetadataCompat carries the fields
 * needed for display. The fetch methods get a single object, one page, or country groups, and send
 * each blog through parseBlog. Every method builds its full result before returning, so a failure
 * on any entry throws and nothing is returned.
 */
package app.media;

import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.text.format.DateFormat;
import android.util.Patterns;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import api.ApiSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.playback2.ApiClient;
import app.playback2.UriRouter;

public class BlogParser {
    private ApiClient api = ApiClient.getInstance();

    /**
     * Maps one blog JSON object in the given country. siteid and sitename are required and throw
     * JSONException when absent. Other fields fall back to defaults.
     */
    Blog parseBlog(JSONObject json, String countryCode, String countryName) throws JSONException {
        // The numeric siteid is turned into the blog URI, which serves as both the Blog id and its
        // MEDIA_ID.
        String uri = UriRouter.buildBlogUri(String.valueOf(json.getLong("siteid"))).toString();
        String siteName = json.getString("sitename");
        String artists = "";
        if (json.has("recently_posted")) {
            JSONArray recentPosts = json.getJSONArray("recently_posted");
            for (int i = 0; i < recentPosts.length(); i++) {
                JSONObject post = recentPosts.getJSONObject(i);
                // Joins each recent post's artist with ", ". For example, posts by A then B give
                // "A, B". A post without an artist throws JSONException.
                artists = artists + (i > 0 ? ", " : "") + post.getString("artist");
            }
        }
        String siteUrl = json.optString("siteurl");
        // optString gives "" when siteurl is absent, hence the separate has check. Only a value
        // matching WEB_URL yields a host; otherwise WEB_URI is null.
        String host = (!json.has("siteurl") || !Patterns.WEB_URL.matcher(siteUrl).matches()) ? null : Uri.parse(siteUrl).getHost();
        // Prefers blog_image, falls back to blog_image_small, and otherwise null.
        String imageUrl = json.optString("blog_image", json.optString("blog_image_small", null));
        // last_posted is in seconds, so it is multiplied by 1000 before being formatted as M/d/yy
        // in the device's time zone.
        String lastPosted = json.has("last_posted") ? (String) DateFormat.format("M/d/yy", new Date(json.optLong("last_posted") * 1000)) : null;
        long featured = 0;
        // Rated 1 when is_favorite is true or a ts_loved_me key exists at all; otherwise 0.
        long hearted = json.optBoolean("is_favorite") || json.has("ts_loved_me") ? 1L : 0L;
        if (json.has("ts_featured")) {
            featured = 1;
        }
        // dateposted is also scaled from seconds to milliseconds and becomes 0 when absent. The
        // counts default to 0 when missing.
        return new Blog(uri, new MediaMetadataCompat.Builder().putString("android.media.metadata.MEDIA_ID", uri).putString("android.media.metadata.TITLE", siteName).putString("android.media.metadata.ARTIST", artists).putString("android.media.metadata.ART_URI", imageUrl).putString("android.media.metadata.DATE", lastPosted).putString("android.media.metadata.DISPLAY_DESCRIPTION", json.optString("description")).putString("com.zenvitra.android.POST_URL", json.optString("posturl")).putString("com.zenvitra.android.WEB_URI", host).putLong("android.media.metadata.NUM_TRACKS", json.optLong("total_tracks")).putLong("com.zenvitra.android.HEART_RATING", hearted).putLong("com.zenvitra.android.FEATURED", featured).putLong("com.zenvitra.android.FOLLOWERS", json.optLong("followers")).putLong("com.zenvitra.android.DATE_POSTED", json.optLong("dateposted") * 1000).putString("com.zenvitra.android.REGION_NAME", json.optString("region_name")).build(), countryCode, countryName);
    }

    public Blog fetchBlog(ApiSession s) throws IOException, JSONException {
        // Single and paged fetches always tag blogs with the fixed country US/USA. Only
        // fetchAllBlogs reads the real country.
        return parseBlog(this.api.fetchObject(s, false), "US", "USA");
    }

    public List<Blog> fetchBlogs(ApiSession s) throws IOException, JSONException {
        ArrayList result = new ArrayList();
        JSONArray blogs = this.api.fetchArrayPageCached(s, 0, 0);
        for (int i = 0; i < blogs.length(); i++) {
            result.add(parseBlog(blogs.getJSONObject(i), "US", "USA"));
        }
        return result;
    }

    public Iterator<Blog> fetchAllBlogs(ApiSession s) throws IOException, JSONException {
        ArrayList result = new ArrayList();
        // Each group is expected to hold iso_code, country_name and a blogs array.
        JSONArray groups = this.api.fetchArrayCached(s);
        for (int i = 0; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(i);
            // Takes the blogs array out of the group object. A group without one is skipped, and
            // its country fields are then never read.
            JSONArray blogs = (JSONArray) group.remove("blogs");
            if (blogs != null) {
                String countryCode = group.getString("iso_code");
                String countryName = group.getString("country_name");
                for (int j = 0; j < blogs.length(); j++) {
                    result.add(parseBlog(blogs.getJSONObject(j), countryCode, countryName));
                }
            }
        }
        return result.iterator();
    }

    /**
     * limit is the page size. uncached selects the uncached fetch.
     */
    public Iterator<Blog> fetchBlogPage(ApiSession s, int limit, int page, boolean uncached) throws IOException, JSONException {
        JSONArray blogs;
        ArrayList result = new ArrayList();
        if (uncached) {
            blogs = this.api.fetchArrayPageNoCache(s, limit, page);
        } else {
            blogs = this.api.fetchArrayPageCached(s, limit, page);
        }
        for (int i = 0; i < blogs.length(); i++) {
            result.add(parseBlog(blogs.getJSONObject(i), "US", "USA"));
        }
        return result.iterator();
    }
}
