/*
 * Browse list whose header sets the toolbar title to the page title, but only for http uris parsed
 * from the media id.
 */
package app.ui;

import app.playback2.UriRouter;
import api.ApiSession;

public class PlaybackListFragment
        extends BrowseListFragment {

    @Override
    protected void updateHeader() {
        ApiSession session = UriRouter.parseUri(getMediaId());
        if (UriRouter.isHttpUri(session)) {
            host.setToolbarTitle(UriRouter.getPageTitle(session, getResources()));
        }
    }
}
