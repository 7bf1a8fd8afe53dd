/*
 * Exposes a shared MediaBrowserCompat to code that only needs the browser.
 */
package app.playback3;

import android.support.v4.media.MediaBrowserCompat;

public interface MediaBrowserProvider {
    MediaBrowserCompat getMediaBrowser();
}
