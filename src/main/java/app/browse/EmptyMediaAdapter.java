/*
 * Uses the base media adapter unchanged, except that getRateLayoutId returns 0 instead of a
 * layout.
 */
package app.browse;

import androidx.fragment.app.FragmentActivity;

import com.zenvitra.android.ui.adapter.MediaBrowseAdapter;

public class EmptyMediaAdapter extends MediaBrowseAdapter {

    public EmptyMediaAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected int getRateLayoutId() {
        return 0;
    }
}
