package app.playback3;

import com.airbnb.deeplinkdispatch.BaseRegistry;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.base.Utils;
import com.zenvitra.android.ui.MusicPlayerActivity;

import java.util.Arrays;
import java.util.Collections;

public final class PlaybackDeepLinkRegistry
        extends BaseRegistry {
    public PlaybackDeepLinkRegistry() {
        super(Collections.unmodifiableList(Arrays.asList(
                new DeepLinkEntry("http://musicfeed.example/{section}/{subsection}", DeepLinkEntry.Type.METHOD, MusicPlayerActivity.class, "intentForIncomingHttpDeeplinks"),
                new DeepLinkEntry("musicfeed://{section}", DeepLinkEntry.Type.METHOD, MusicPlayerActivity.class, "intentForIncomingInAppDeeplinks"),
                new DeepLinkEntry("http://musicfeed.example/{section}", DeepLinkEntry.Type.METHOD, MusicPlayerActivity.class, "intentForIncomingHttpDeeplinks"),
                new DeepLinkEntry("musicfeed://{section}/{subsection}", DeepLinkEntry.Type.METHOD, MusicPlayerActivity.class, "intentForIncomingInAppDeeplinks"))),
                Utils.readMatchIndexFromStrings(
                        new String[]{getEmptyMatchIndex()}), new String[0]);
    }

    private static String getEmptyMatchIndex() {
        String matchIndex = "";
        return matchIndex;
    }
}
