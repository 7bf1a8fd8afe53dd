/*
 * Table of deep-link URI templates, each routed to a static method on MusicPlayerActivity that
 * builds the intent.
 */
package app.playback3;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;
import com.zenvitra.android.ui.MusicPlayerActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class PlaybackDeepLinkRegistry
        implements Parser {
    private final List<DeepLinkEntry> entries;

    public PlaybackDeepLinkRegistry() {
        // Covers the http host and the custom scheme, each with one or two path segments. Http
        // links go to the http handler and custom-scheme links to the in-app handler.
        entries = Collections.unmodifiableList(Arrays.asList(
                new DeepLinkEntry("http://musicfeed.example/{section}/{subsection}", DeepLinkEntry.Type.METHOD, MusicPlayerActivity.class, "intentForIncomingHttpDeeplinks"),
                new DeepLinkEntry("zenvitra://{section}", DeepLinkEntry.Type.METHOD, MusicPlayerActivity.class, "intentForIncomingInAppDeeplinks"),
                new DeepLinkEntry("http://musicfeed.example/{section}", DeepLinkEntry.Type.METHOD, MusicPlayerActivity.class, "intentForIncomingHttpDeeplinks"),
                new DeepLinkEntry("zenvitra://{section}/{subsection}", DeepLinkEntry.Type.METHOD, MusicPlayerActivity.class, "intentForIncomingInAppDeeplinks")));
    }

    @Override
    public DeepLinkEntry parseUri(String uri) {
        // Returns the first entry in list order that matches, or null when none does.
        for (DeepLinkEntry entry : entries) {
            if (entry.matches(uri)) {
                return entry;
            }
        }
        return null;
    }
}
