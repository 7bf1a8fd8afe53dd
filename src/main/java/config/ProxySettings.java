/*
 * A process-wide holder that the cache proxy consults. It keeps a flag about how the player
 * requests files and returns the shared OkHttp client from HttpClientHolder.
 */
package config;

import app.playback2.HttpClientHolder;

import okhttp3.OkHttpClient;

/**
 * What the cache proxy has learned about the player, and the client it downloads with.
 */
public class ProxySettings {

    private static final ProxySettings instance = new ProxySettings();

    /**
     * Volatile, so a value written on one thread is seen by reads on others without locking.
     */
    private volatile boolean multipleRequests;

    public static ProxySettings getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return HttpClientHolder.getInstance().getClient();
    }

    /**
     * Whether the player asks for the tail of a file in a second request.
     */
    public boolean usesMultipleRequests() {
        return multipleRequests;
    }

    public void setUsesMultipleRequests(boolean multipleRequests) {
        this.multipleRequests = multipleRequests;
    }
}
