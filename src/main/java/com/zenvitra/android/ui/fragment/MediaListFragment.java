/*
 * Shows a flat list of media items through a CountryBlogAdapter, with pull-to-refresh switched on.
 */
package com.zenvitra.android.ui.fragment;

import android.support.v4.media.MediaBrowserCompat;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenvitra.android.ui.adapter.MediaBrowseAdapter;

import java.util.List;

import app.browse.CountryBlogAdapter;

public class MediaListFragment extends MediaBrowserFragment
{
    @Override
    public void setItems(List<MediaBrowserCompat.MediaItem> items)
    {
        // The cast holds because initAdapter always installs a CountryBlogAdapter. After the rows
        // are added, rebuildItems refreshes the list in place of notifyDataSetChanged.
        CountryBlogAdapter adapter = (CountryBlogAdapter) this.adapter;
        adapter.clear();

        for(MediaBrowserCompat.MediaItem item : items) {
            adapter.addItem(item);
        }

        adapter.rebuildItems();
    }

    @Override
    protected void initAdapter()
    {
        MediaBrowseAdapter adapter = new CountryBlogAdapter(getActivity());
        adapter.setItemActionListener(this);
        this.adapter = adapter;
    }

    @Override
    protected void initScrollListener(LinearLayoutManager layoutManager)
    {
        // Unlike the album and queue screens, swiping down to refresh is allowed here.
        mSwipeListContainer.setEnabled(true);
    }
}
