/*
 * Callbacks a browse host provides: BrowseView operations, media browser access and item clicks.
 */
package app.ui;

import android.support.v4.media.MediaBrowserCompat;

import app.playback3.MediaBrowserProvider;

public interface MediaBrowseCallbacks extends BrowseView,  MediaBrowserProvider {
    void onItemClicked(MediaBrowserCompat.MediaItem item);
}
