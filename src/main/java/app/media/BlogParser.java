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
     * Maps one blog JSON object, using str and str2 as country code and name. siteid and sitename
     * are required and throw JSONException when absent. Other fields fall back to defaults.
     */
    Blog parseBlog(JSONObject jSONObject, String str, String str2) throws JSONException {
        String uri = UriRouter.buildBlogUri(String.valueOf(jSONObject.getLong("siteid"))).toString();
        String string = jSONObject.getString("sitename");
        String str3 = "";
        if (jSONObject.has("recently_posted")) {
            JSONArray jSONArray = jSONObject.getJSONArray("recently_posted");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject2 = jSONArray.getJSONObject(i);
                // Joins the artists of recent posts with ", ", e.g. "A, B, C". The result is empty
                // when there are none.
                str3 = str3 + (i > 0 ? ", " : "") + jSONObject2.getString("artist");
            }
        }
        String optString = jSONObject.optString("siteurl");
        // The host is kept only when siteurl matches the web URL pattern, otherwise null.
        String host = (!jSONObject.has("siteurl") || !Patterns.WEB_URL.matcher(optString).matches()) ? null : Uri.parse(optString).getHost();
        // Prefers blog_image, then blog_image_small, else null.
        String optString2 = jSONObject.optString("blog_image", jSONObject.optString("blog_image_small", null));
        // last_posted is in seconds and is multiplied by 1000 for Date's milliseconds, e.g. 1500
        // becomes 1500000.
        String format = jSONObject.has("last_posted") ? (String) DateFormat.format("M/d/yy", new Date(jSONObject.optLong("last_posted") * 1000)) : null;
        long j = 0;
        // Heart rating is 1 when is_favorite is true or ts_loved_me is present, else 0. Featured
        // is likewise 0 or 1.
        long j2 = jSONObject.optBoolean("is_favorite") || jSONObject.has("ts_loved_me") ? 1L : 0L;
        if (jSONObject.has("ts_featured")) {
            j = 1;
        }
        // dateposted is converted from seconds to milliseconds, like last_posted.
        return new Blog(uri, new MediaMetadataCompat.Builder().putString("android.media.metadata.MEDIA_ID", uri).putString("android.media.metadata.TITLE", string).putString("android.media.metadata.ARTIST", str3).putString("android.media.metadata.ART_URI", optString2).putString("android.media.metadata.DATE", format).putString("android.media.metadata.DISPLAY_DESCRIPTION", jSONObject.optString("description")).putString("com.zenvitra.android.POST_URL", jSONObject.optString("posturl")).putString("com.zenvitra.android.WEB_URI", host).putLong("android.media.metadata.NUM_TRACKS", jSONObject.optLong("total_tracks")).putLong("com.zenvitra.android.HEART_RATING", j2).putLong("com.zenvitra.android.FEATURED", j).putLong("com.zenvitra.android.FOLLOWERS", jSONObject.optLong("followers")).putLong("com.zenvitra.android.DATE_POSTED", jSONObject.optLong("dateposted") * 1000).putString("com.zenvitra.android.REGION_NAME", jSONObject.optString("region_name")).build(), str, str2);
    }

    public Blog fetchBlog(ApiSession s) throws IOException, JSONException {
        // Single blogs and pages get a fixed country pair; only fetchAllBlogs takes it from the
        // response.
        return parseBlog(this.api.fetchObject(s, false), "US", "USA");
    }

    public List<Blog> fetchBlogs(ApiSession s) throws IOException, JSONException {
        ArrayList arrayList = new ArrayList();
        JSONArray fetchArrayPageCached2 = this.api.fetchArrayPageCached2(s, 0, 0);
        for (int i = 0; i < fetchArrayPageCached2.length(); i++) {
            arrayList.add(parseBlog(fetchArrayPageCached2.getJSONObject(i), "US", "USA"));
        }
        return arrayList;
    }

    public Iterator<Blog> fetchAllBlogs(ApiSession s) throws IOException, JSONException {
        ArrayList arrayList = new ArrayList();
        JSONArray fetchArrayCached = this.api.fetchArrayCached(s);
        for (int i = 0; i < fetchArrayCached.length(); i++) {
            JSONObject jSONObject = fetchArrayCached.getJSONObject(i);
            // Groups without a blogs array are skipped. Each blog inherits its group's iso_code
            // and country_name, which are required.
            JSONArray jSONArray = (JSONArray) jSONObject.remove("blogs");
            if (jSONArray != null) {
                String string = jSONObject.getString("iso_code");
                String string2 = jSONObject.getString("country_name");
                for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                    arrayList.add(parseBlog(jSONArray.getJSONObject(i2), string, string2));
                }
            }
        }
        return arrayList.iterator();
    }

    /**
     * i is the page size and i2 the page number. z selects the uncached fetch.
     */
    public Iterator<Blog> fetchBlogPage(ApiSession s, int i, int i2, boolean z) throws IOException, JSONException {
        JSONArray fetchArrayNoCache;
        ArrayList arrayList = new ArrayList();
        if (z) {
            fetchArrayNoCache = this.api.fetchArrayNoCache(s, i, i2);
        } else {
            fetchArrayNoCache = this.api.fetchArrayPageCached2(s, i, i2);
        }
        for (int i3 = 0; i3 < fetchArrayNoCache.length(); i3++) {
            arrayList.add(parseBlog(fetchArrayNoCache.getJSONObject(i3), "US", "USA"));
        }
        return arrayList.iterator();
    }
}
