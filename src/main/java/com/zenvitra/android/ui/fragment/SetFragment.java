/*
 * Shows the contents of a set. setItems stores the child items, then asks the media browser for
 * the set item itself. When that arrives, the list is rebuilt with a placeholder at each end, and
 * the toolbar title and analytics screen are set. subscribe only goes through after
 * setLoadEnabled(true).
 */
package com.zenvitra.android.ui.fragment;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.View;
import android.widget.Toast;

import app.media.MediaSet;
import app.playback2.AnalyticsTracker;

import logging.Logger;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.SetMediaBrowseAdapter;

import java.util.List;

public class SetFragment extends MediaGridFragment {

    /**
     * False by default, so subscribe does nothing until it is enabled.
     */
    private boolean loadEnabled = false;
    /**
     * Children from the last setItems call, read by setItemCallback.
     */
    private List<MediaBrowserCompat.MediaItem> mediaItems;

    private MediaBrowserCompat.MediaItem buildPlaceholderItem() {
        // Placeholder with the fragment's own media id and no title, flagged browsable.
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(getMediaId())
                .build();
        return new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    @Override
    public void setItems(final List<MediaBrowserCompat.MediaItem> items) {
        this.mediaItems = items;
        // The result arrives in setItemCallback; mediaItems is assigned first because the callback
        // reads it.
        host.getMediaBrowser().getItem(getMediaId(), setItemCallback);
    }

    private final MediaBrowserCompat.ItemCallback setItemCallback = new MediaBrowserCompat.ItemCallback() {
        @Override
        public void onError(String parentId) {
            if (isAdded()) {
                Logger.log("set fragment subscription onError, id=" + parentId);
                Toast.makeText(SetFragment.this.getActivity(),
                        R.string.error_loading_media,
                        Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onItemLoaded(final MediaBrowserCompat.MediaItem setItem) {
            // A null set item leaves the list and toolbar unchanged.
            if (null == setItem) {
                return;
            }
            if (isAdded()) {
                mEmptyListText.setVisibility(View.GONE);

                // Set items are framed by a placeholder entry at each end
                adapter.clear();
                adapter.addItem(buildPlaceholderItem());
                // With 3 children the adapter holds 5 entries, and positions 0 and 4 are
                // placeholders.
                for (MediaBrowserCompat.MediaItem item: mediaItems) {
                    adapter.addItem(item);
                }
                adapter.addItem(buildPlaceholderItem());
                adapter.notifyDataSetChanged();

                MediaSet set = libraryStore.getSet(setItem.getMediaId());
                CharSequence topTitle = setItem.getDescription().getTitle();
                // A set missing from the library store falls back to the item's own title.
                if (set != null && set.isPopularWeek()) {
                    host.setToolbarTitle(getString(R.string.popular_week));
                } else {
                    host.setToolbarTitle(topTitle);
                }
                // The screen name uses the item title even when the popular-week label is shown.
                AnalyticsTracker.getInstance().trackScreen(
                        String.format("Set: %1$s", topTitle));
            }
        }
    };

    @Override
    protected void initAdapter() {
        final SetMediaBrowseAdapter adapter = new SetMediaBrowseAdapter(getActivity());
        adapter.setItemActionListener(this);
        adapter.setOnFavoriteListener(this);

        this.adapter = adapter;
    }

    @Override
    public void subscribe() {
        if (loadEnabled) {
            super.subscribe();
        }
    }

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }
}
