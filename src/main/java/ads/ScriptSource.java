/*
 * Wraps one verification script's URL, which cannot change after construction.
 */
package ads;

import java.net.URL;

/**
 * A verification script to load into an ad's page, by its url.
 */
public final class ScriptSource {

  private final URL url;

  public ScriptSource(URL url) {
    this.url = url;
  }

  public URL getUrl() {
    return url;
  }

  /**
   * The url, which is what a page's script context receives for this source.
   */
  @Override
  public String toString() {
    // toExternalForm renders the full URL text, scheme included.
    return url.toExternalForm();
  }
}
