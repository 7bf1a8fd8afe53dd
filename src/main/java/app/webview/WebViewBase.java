/*
 * Keeps at most one WebView per session publisher by weak reference, and starts the session by
 * handing that view to WebViewManager's singleton. A subclass supplies the view through
 * setWebView, for instance from onLoad. onRequest then goes through sendRequest, which does
 * nothing while no view is held, after destroyWebView, or once the view has been collected.
 */
package app.webview;

import ads.AdContext;
import ads.AdRequest;

import android.webkit.WebView;

import core.WebViewManager;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Base of the ad-session publishers: holds the WebView of a session and starts the session in its
 * page. The view is held weakly, since an ad's own view belongs to the ad.
 */
public abstract class WebViewBase {

  /**
   * Starts as an empty reference, never null, so getWebView returns null rather than throwing
   * before setWebView is called.
   */
  private WeakReference<WebView> webView = new WeakReference<>(null);

  /**
   * Called when the session is set up; publishers that make their own view make it here.
   */
  public void onLoad() {
  }

  /**
   * Starts the session with an empty template context.
   */
  public void onRequest(AdContext adContext, AdRequest request) {
    // sendRequest is public, so a subclass with a template context of its own can call it directly
    // instead.
    sendRequest(adContext, request, new JSONObject());
  }

  /**
   * Lets go of the view; publishers that made it also destroy it.
   */
  public void destroyWebView() {
    // Only drops the reference; the view itself is neither destroyed nor detached here.
    webView.clear();
  }

  public void setWebView(WebView webView) {
    // Replaces the held reference; passing null makes getWebView return null.
    this.webView = new WeakReference<>(webView);
  }

  public WebView getWebView() {
    // Null once the view is cleared, replaced by null, or collected because nothing else holds it.
    return webView.get();
  }

  /**
   * Hands the session's id and the template context to the page's script; without a view there is
   * no page to start.
   */
  public void sendRequest(AdContext adContext, AdRequest request, JSONObject templateContext) {
    WebView view = getWebView();
    if (view != null) {
      WebViewManager.getInstance().startSession(view, adContext.getSessionId(), templateContext);
    }
  }
}
