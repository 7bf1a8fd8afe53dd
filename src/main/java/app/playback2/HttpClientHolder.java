/*
 * An eagerly created singleton that holds one OkHttpClient with default settings, so every user
 * shares its connection pool and dispatcher.
 */
package app.playback2;

import okhttp3.OkHttpClient;

/**
 * The app's one OkHttpClient, shared by the API client, the partner API and the cache proxy.
 */
public class HttpClientHolder {

    private static final HttpClientHolder instance = new HttpClientHolder();

    private final OkHttpClient client = new OkHttpClient();

    public static HttpClientHolder getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
