/*
 * Mirrors the media controller's play queue as a list of playable rows. refresh registers the
 * controller callback and then reads the queue. refreshQueue rebuilds the adapter from
 * controller.getQueue(), and getMediaId reads the category id from the controller's extras.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenvitra.android.ui.adapter.MediaBrowseAdapter;

import java.util.List;

import app.browse.EmptyMediaAdapter;

public class QueueFragment extends MediaBrowserFragment {
    @Override
    protected void initAdapter() {
        MediaBrowseAdapter adapter = new EmptyMediaAdapter(getActivity());
        adapter.setItemActionListener(this);
        this.adapter = adapter;
    }

    @Override
    protected void initScrollListener(LinearLayoutManager layoutManager)
    {
        // Pull-to-refresh is disabled for the queue.
        mSwipeListContainer.setEnabled(false);
    }

    public void refreshQueue()
    {
        MediaControllerCompat controller = getMediaController();

        // Nothing happens while isAdded() is false or no controller is available.
        if(!isAdded() || controller == null) {
            return;
        }

        List<MediaSessionCompat.QueueItem> queue = controller.getQueue();

        // A null queue leaves the progress bar and the current rows untouched. An empty queue
        // clears the list.
        if(queue != null) {
            mProgressBar.setVisibility(View.GONE);

            adapter.clear();

            for (MediaSessionCompat.QueueItem item : queue) {
                // Each queue entry's description is reused as it is, flagged playable.
                MediaBrowserCompat.MediaItem mediaItem = new MediaBrowserCompat.MediaItem(
                        item.getDescription(),
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);

                adapter.addItem(mediaItem);
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refresh()
    {
        if (!isAdded()) {
            return;
        }

        registerControllerCallback();
        refreshQueue();
    }

    @Override
    public String getMediaId()
    {
        MediaControllerCompat controller = getMediaController();
        if(controller != null) {
            Bundle extras = controller.getExtras();
            if(extras != null) {
                // The result is null when no controller is attached, when the controller has no
                // extras, or when the CATEGORY_ID key is absent.
                return extras.getString("CATEGORY_ID");
            }
        }
        return null;
    }
}
