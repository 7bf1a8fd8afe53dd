/*
 * Singleton that drives the ad-session WebViews. load opens a page, injectScript adds a script tag
 * at most once per key, and startSession calls the page's adSession.start. startSession does
 * nothing until that script has defined window.adSession.
 */
package core;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Runs the ad sessions' pages: loads them and calls into their scripts.
 */
public final class WebViewManager {

    private static final WebViewManager instance = new WebViewManager();

    public static WebViewManager getInstance() {
        return instance;
    }

    public void load(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * Adds a script element with the given source to the page, its id set to key; a second
     * injection under the same key is skipped.
     */
    public void injectScript(WebView webView, String url, String key) {
        // JSONObject.quote turns the key into a quoted, escaped JavaScript string literal, so the
        // key cannot end the string early.
        String id = JSONObject.quote(key);
        evaluate(webView, "if(!document.getElementById(" + id + ")){"
                + "var s=document.createElement('script');s.id=" + id + ";s.src=" + JSONObject.quote(url)
                + ";(document.head||document.documentElement).appendChild(s);}");
    }

    /**
     * Starts the ad session in the page's script, which receives the session id and its context.
     */
    public void startSession(WebView webView, String sessionId, JSONObject context) {
        evaluate(webView, "if(window.adSession){adSession.start(" + JSONObject.quote(sessionId) + ","
                + context + ");}");
    }

    private void evaluate(WebView webView, String script) {
        // The script runs asynchronously in the page, and its result is discarded.
        webView.evaluateJavascript(script, null);
    }
}
