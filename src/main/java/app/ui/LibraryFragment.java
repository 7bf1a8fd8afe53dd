package app.ui;

import app.playback2.UriRouter;
import api.ApiSession;
import com.zenvitra.android.ui.fragment.MediaGridFragment;

public class LibraryFragment
        extends MediaGridFragment {

    @Override
    public void onResume() {
        // On each onResume call the action bar is updated from the uri parsed from the media id.
        super.onResume();

        ApiSession session = UriRouter.parseUri(getMediaId());
        updateActionBar(session);
    }

    @Override
    protected void updateHeader() {
        ApiSession session = UriRouter.parseUri(getMediaId());
        // The toolbar title changes only for HTTP uris. Otherwise it stays as it is.
        if (UriRouter.isHttpUri(session)) {
            host.setToolbarTitle(UriRouter.getPageTitle(session, getResources()));
        }
    }
}
