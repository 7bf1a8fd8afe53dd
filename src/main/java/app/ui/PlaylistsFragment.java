package app.ui;

import api.ApiSession;
import com.zenvitra.android.R;
import com.zenvitra.android.ui.fragment.MediaListsFragment;

public class PlaylistsFragment extends MediaListsFragment {
    @Override
    protected void applyThemeColor(ApiSession session) {
        updateActionBar(session);

        // B0() can return null, so the highlight background is set only when it returns a view.
        if (B0() != null) {
            int listHighlight = s0().getColor(R.color.darker_green);
            B0().setBackgroundColor(listHighlight);
        }
    }
}
