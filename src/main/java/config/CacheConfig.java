/*
 * Describes one cached resource for the proxy. getRequest builds a new OkHttp request from the
 * current URL on every call, so a URL changed by setUrl applies to every later request.
 */
package config;

import app.util.NetworkUtils;

import okhttp3.Request;

/**
 * One resource the proxy caches: the id its files are stored under (the media id) and the URL it
 * is fetched from, moved to the final URL once the first response has followed any redirects.
 */
public class CacheConfig {
    private final String id;
    /**
     * Volatile, so a URL set on one thread is seen by requests built on another.
     */
    private volatile String url;

    public CacheConfig(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public Request getRequest() {
        return new Request.Builder().url(url).header("User-Agent", NetworkUtils.getUserAgent()).build();
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
