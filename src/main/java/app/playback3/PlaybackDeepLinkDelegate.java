/*
 * Deep-link delegate backed by the single PlaybackDeepLinkRegistry it is given.
 */
package app.playback3;

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate;

import java.util.Arrays;

public final class PlaybackDeepLinkDelegate
        extends BaseDeepLinkDelegate {
    public PlaybackDeepLinkDelegate(PlaybackDeepLinkRegistry registry) {
        super(Arrays.asList(registry));
    }
}
