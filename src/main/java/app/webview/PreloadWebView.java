/*
 * Preloads a WebView on the base URL with each configured script injected, and answers ad requests
 * by sending a template context that holds the request's scripts under their keys. onLoad creates
 * the view and records its creation time; destroyWebView hands the view to a delayed task and
 * clears the field.
 */
package app.webview;

import ads.AdContext;
import ads.AdRequest;
import ads.ScriptSource;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebView;

import core.AppContextHolder;
import core.WebViewManager;

import common.Clock;
import common.JsonUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PreloadWebView extends WebViewBase {

  private Map<String, ScriptSource> scripts;
  private final String baseUrl;
  private WebView webView = null;
  private Long startTime = null;

  public PreloadWebView(Map<String, ScriptSource> scripts, String baseUrl) {
    this.scripts = scripts;
    this.baseUrl = baseUrl;
  }

  @Override
  public void onLoad() {
    super.onLoad();
    this.createWebView();
  }

  @Override
  public void onRequest(AdContext adContext, AdRequest request) {
    JSONObject templateContext = new JSONObject();
    Map<String, ScriptSource> scripts = request.getScripts();
    Iterator iterator = scripts.keySet().iterator();

    while(iterator.hasNext()) {
      String key = (String)iterator.next();
      JsonUtils.put(templateContext, key, (ScriptSource)scripts.get(key));
    }

    this.sendRequest(adContext, request, templateContext);
  }

  @Override
  public void destroyWebView() {
    super.destroyWebView();
    // Keep the view alive for what remains of 4 s since it was created, but at least 2 s
    long elapsed;
    if (this.startTime == null) {
      elapsed = 4000L;
    } else {
      long delta = Clock.now() - this.startTime;
      elapsed = TimeUnit.MILLISECONDS.convert(delta, TimeUnit.NANOSECONDS);
    }
    // Created 1 s ago gives max(3000, 2000) = 3000 ms; created 3 s ago gives 2000 ms; no view
    // gives max(0, 2000) = 2000 ms.
    long timeoutDestroy = Math.max(4000L - elapsed, 2000L);
    // The handler posts to the calling thread's Looper, so destroyWebView must run on a thread
    // that has one.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      private WebView webView;

      {
        // Captured when the task is built, before the field is cleared below.
        this.webView = PreloadWebView.this.webView;
      }

      @Override
      public void run() {
        // No view was created, or an earlier call already took it.
        if (this.webView != null) {
          this.webView.destroy();
        }
      }
    }, timeoutDestroy);
    this.webView = null;
  }

  @SuppressLint("SetJavaScriptEnabled")
  void createWebView() {
    this.webView = new WebView(AppContextHolder.getInstance().getContext());
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.setWebView(this.webView);
    WebViewManager.getInstance().load(this.webView, this.baseUrl);
    Iterator iterator = this.scripts.keySet().iterator();

    while(iterator.hasNext()) {
      String key = (String)iterator.next();
      String url = ((ScriptSource)this.scripts.get(key)).getUrl().toExternalForm();
      WebViewManager.getInstance().injectScript(this.webView, url, key);
    }

    // Nanoseconds, as the conversion in destroyWebView expects.
    this.startTime = Clock.now();
  }

}
