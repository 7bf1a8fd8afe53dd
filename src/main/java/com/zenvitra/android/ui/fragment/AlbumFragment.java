/*
 * Shows one album as a list: a header row followed by the album's tracks. subscribe asks the
 * host's media browser for the item under this fragment's media id. mediaCallback then looks the
 * album up in libraryStore, turns its tracks into playable items and hands them to
 * subscriptionCallback, keyed by the album id. setItems rebuilds the adapter with the header
 * always at position 0, and order clicks from the adapter arrive at onOrder.
 */
package com.zenvitra.android.ui.fragment;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.AlbumMediaBrowseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.media.Album;
import app.media.MediaTrack;
import app.ui.LibraryFragment;
import app.util.IntentUtils;

import logging.Logger;

public class AlbumFragment extends LibraryFragment implements AlbumMediaBrowseAdapter.OnOrderClickListener
{
    private final MediaBrowserCompat.ItemCallback mediaCallback = new MediaBrowserCompat.ItemCallback() {
        @Override
        public void onItemLoaded(MediaBrowserCompat.MediaItem item) {
            // A null item, or isAdded() being false, drops the result. An album missing from
            // libraryStore is reported as an error for this fragment's media id.
            if(item != null && isAdded()) {
                Album album = libraryStore.getAlbum(item.getMediaId());
                if (album != null) {
                    subscriptionCallback.onChildrenLoaded(album.albumId, toMediaItems(album.tracks));
                } else {
                    subscriptionCallback.onError(getMediaId());
                }
            }
        }

        @Override
        public void onError(String itemId) {
            // Both the log line and the toast are skipped once isAdded() is false, because the
            // toast needs the activity.
            if(isAdded()) {
                Logger.error("album fragment subscription onError, id=" + itemId);
                Toast.makeText(getActivity(), R.string.error_loading_media, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * The header row carries only this fragment's media id and no title. It is flagged browsable
     * and not playable.
     */
    private MediaBrowserCompat.MediaItem createHeaderItem()
    {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(this.getMediaId())
                .build();
        return new MediaBrowserCompat.MediaItem(description,
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    /**
     * Each track's metadata becomes one playable item, in track order, and an empty track list
     * gives an empty result. The metadata goes through MediaMetadataCompat.Builder only to get its
     * description.
     */
    private List<MediaBrowserCompat.MediaItem> toMediaItems(List<MediaTrack> tracks)
    {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        for (MediaTrack track : tracks) {
            MediaMetadataCompat metadata = new MediaMetadataCompat.Builder(track.metadata).build();
            result.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }

        return result;
    }

    @Override
    public void setItems(List<MediaBrowserCompat.MediaItem> items)
    {
        // The empty-list text is hidden even when items is empty, because the header row is still
        // shown. For 3 tracks the adapter ends up with 4 rows: the header at 0 and the tracks at 1
        // to 3.
        mEmptyListText.setVisibility(View.GONE);

        adapter.clear();
        adapter.addItem(createHeaderItem());

        for(MediaBrowserCompat.MediaItem item : items) {
            adapter.addItem(item);
        }

        // One full refresh after all rows are added.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initAdapter() {
        AlbumMediaBrowseAdapter adapter = new AlbumMediaBrowseAdapter(getActivity());
        adapter.setItemActionListener(this);
        adapter.setOrderListener(this);
        this.adapter = adapter;
    }

    @Override
    protected void initScrollListener(LinearLayoutManager layoutManager)
    {
        // Pull-to-refresh is switched off for album pages.
        mSwipeListContainer.setEnabled(false);
    }

    @Override
    public void subscribe()
    {
        host.getMediaBrowser().getItem(getMediaId(), mediaCallback);
    }

    @Override
    public void onOrder(String url) {
        IntentUtils.openPlayStore(getActivity(), url);
    }
}
