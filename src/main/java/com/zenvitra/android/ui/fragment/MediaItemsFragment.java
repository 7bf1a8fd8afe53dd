/*
 * Shows library browse items through a GenreAdapter. setItems clears the adapter, adds each item,
 * then calls rebuildItems once at the end. The scroll-listener override only enables swipe
 * refresh.
 */
package com.zenvitra.android.ui.fragment;

import android.support.v4.media.MediaBrowserCompat;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.browse.GenreAdapter;
import app.ui.LibraryFragment;

import com.zenvitra.android.ui.adapter.MediaBrowseAdapter;

import java.util.List;

public class MediaItemsFragment extends LibraryFragment {

    @Override
    public void setItems(List<MediaBrowserCompat.MediaItem> items) {
        // The cast relies on initAdapter having installed a GenreAdapter.
        GenreAdapter genreAdapter = (GenreAdapter) adapter;

        genreAdapter.clear();
        for (MediaBrowserCompat.MediaItem item: items) {
            genreAdapter.addItem(item);
        }
        // Called once after all items are added, not per item.
        genreAdapter.rebuildItems();
    }

    @Override
    protected void initAdapter() {
        MediaBrowseAdapter browseAdapter = new GenreAdapter(getActivity());
        browseAdapter.setItemActionListener(this);
        adapter = browseAdapter;
    }

    @Override
    protected void initScrollListener(final LinearLayoutManager linearLayoutManager) {
        mSwipeListContainer.setEnabled(true);
    }
}
