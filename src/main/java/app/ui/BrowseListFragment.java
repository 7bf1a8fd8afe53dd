/*
 * Browse list backed by a BlogGroupAdapter, which initAdapter creates and setItems refills from
 * scratch before asking it to rebuild.
 */
package app.ui;

import android.support.v4.media.MediaBrowserCompat;

import app.browse.BlogGroupAdapter;
import com.zenvitra.android.ui.fragment.MediaBrowserFragment;

import java.util.List;

public class BrowseListFragment
        extends MediaBrowserFragment {

    @Override
    protected void initAdapter() {
        adapter = new BlogGroupAdapter(getActivity());
        adapter.setItemActionListener(this);
    }

    @Override
    public void setItems(List<MediaBrowserCompat.MediaItem> items) {
        // The cast holds only while adapter is the one initAdapter set; another adapter type
        // throws ClassCastException.
        BlogGroupAdapter adapter = (BlogGroupAdapter) this.adapter;
        adapter.clear();
        for (MediaBrowserCompat.MediaItem item : items) {
            adapter.addItem(item);
        }
        adapter.rebuildItems();
    }
}
