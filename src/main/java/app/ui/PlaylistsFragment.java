package app.ui;

import api.ApiSession;
import com.zenvitra.android.R;
import com.zenvitra.android.ui.fragment.MediaListsFragment;

public class PlaylistsFragment extends MediaListsFragment {
    @Override
    protected void applyThemeColor(ApiSession session) {
        updateActionBar(session);

        // getView() can be null, so the highlight background is set only when it returns a view.
        if (getView() != null) {
            int listHighlight = getResources().getColor(R.color.darker_green);
            getView().setBackgroundColor(listHighlight);
        }
    }
}
