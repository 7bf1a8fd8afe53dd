/*
 * Wraps a WebView after switching JavaScript on in its settings; a null view is passed to
 * setWebView unchanged.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.webkit.WebView;

public class JsEnabledWebView extends WebViewBase {

  @SuppressLint("SetJavaScriptEnabled")
  public JsEnabledWebView(WebView webView) {
    if (webView != null && !webView.getSettings().getJavaScriptEnabled()) {
      webView.getSettings().setJavaScriptEnabled(true);
    }

    this.setWebView(webView);
  }

}
