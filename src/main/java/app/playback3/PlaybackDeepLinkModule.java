/*
 * Empty class that only carries the DeepLinkDispatch module annotation.
 */
package app.playback3;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

@DeepLinkModule
public class PlaybackDeepLinkModule {
}
