/*
 * Shows media in a list whose rows can be swiped, through an ItemTouchHelper built on the adapter.
 * A favorite-list change in a row is sent to the media session as a custom action carrying the
 * media id and the new list id. A change of the selected list re-attaches the swipe helper.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.browse.LoadCallback;
import app.util.NetworkUtils;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.FavoriteAdapter;
import com.zenvitra.android.ui.adapter.SwipeCallback;

public class MediaGridFragment extends MediaBrowserFragment implements FavoriteAdapter.FavoriteListener {

    /**
     * Created in initScrollListener, so onSelectionChanged must not run before that.
     */
    private ItemTouchHelper itemTouchHelper;

    @Override
    public void onSelectionChanged(int selectedListId) {
        // Re-attach to reset swipe state
        itemTouchHelper.attachToRecyclerView(null);
        itemTouchHelper.attachToRecyclerView(mMediaList);
    }

    @Override
    protected void initAdapter() {
        FavoriteAdapter adapter = new FavoriteAdapter(getActivity());
        adapter.setItemActionListener(this);
        adapter.setOnFavoriteListener(this);

        this.adapter = adapter;
    }

    @Override
    protected void initScrollListener(final LinearLayoutManager linearLayoutManager) {
        super.initScrollListener(linearLayoutManager);

        // SwipeCallback needs the adapter as a LoadCallback; an adapter that is not one makes this
        // cast throw.
        itemTouchHelper = new ItemTouchHelper(new SwipeCallback((LoadCallback) adapter));
        itemTouchHelper.attachToRecyclerView(mMediaList);
    }

    @Override
    public void onFavoriteToggled(int position, int listId, int prevListId) {
        // When offline, only a toast is shown and nothing is sent.
        if (!NetworkUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
        } else {
            ((LoadCallback) adapter).onDataChanged();
            MediaBrowserCompat.MediaItem mediaItem = adapter.getItem(mediaLoader.toDataPosition(position));
            MediaControllerCompat.TransportControls controls = getTransportControls();
            // Without a controller or item no action is sent, though onDataChanged has already
            // run.
            if (controls != null && mediaItem != null) {
                Bundle bundle = new Bundle();
                bundle.putString("MEDIA_ID", mediaItem.getMediaId());
                bundle.putInt("FAVORITE_LIST_ID", listId);
                controls.sendCustomAction("com.zenvitra.android.ACTION_SET_FAVORITE_LIST_ID", bundle);
            }
        }
    }
}
