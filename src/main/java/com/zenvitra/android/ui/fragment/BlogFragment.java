/*
 * Shows a blog page: a header row at position 0, then the blog's entries, with a follow toggle on
 * the header. setItems stores the entries and then fetches the blog's own item through the host's
 * media browser. Only when that item arrives does mediaCallback fill the adapter, set the toolbar
 * title and record an analytics screen. The follow toggle changes libraryStore's heart for this
 * media id at once and sends the request through apiClient, putting the old value back if the
 * request reports an error.
 */
package com.zenvitra.android.ui.fragment;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.View;
import android.widget.Toast;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.BlogMediaBrowseAdapter;

import java.util.List;

import app.parser.BooleanParser;
import app.playback2.AnalyticsTracker;
import app.playback2.UriRouter;
import app.ui.LibraryFragment;
import api.ApiSession;
import app.util.IntentUtils;
import app.util.NetworkUtils;

import logging.Logger;

public class BlogFragment extends LibraryFragment implements BlogMediaBrowseAdapter.OnHeaderActionListener
{
    /**
     * Entries passed to setItems and kept until mediaCallback can show them. setItems assigns this
     * before it requests the item, so it is set whenever that request's callback runs.
     */
    private List<MediaBrowserCompat.MediaItem> items;
    private final MediaBrowserCompat.ItemCallback mediaCallback = new MediaBrowserCompat.ItemCallback() {
        @Override
        public void onItemLoaded(MediaBrowserCompat.MediaItem item) {
            if(item != null && isAdded()) {
                mEmptyListText.setVisibility(View.GONE);

                adapter.clear();
                // The header comes first, which is why the follow handlers refresh position 0.
                adapter.addItem(createBlogItem());

                for (MediaBrowserCompat.MediaItem mediaItem : items) {
                    adapter.addItem(mediaItem);
                }

                adapter.notifyDataSetChanged();

                CharSequence blogTitle = item.getDescription().getTitle();
                host.setToolbarTitle(blogTitle);
                // For a title such as Jazz Notes, the screen is recorded as Blog: Jazz Notes.
                AnalyticsTracker.getInstance().trackScreen(String.format("Blog: %1$s", blogTitle));
            }
        }

        @Override
        public void onError(String itemId) {
            if(isAdded()) {
                Logger.error("blog fragment subscription onError, id=" + itemId);
                Toast.makeText(getActivity(), R.string.error_loading_blog, Toast.LENGTH_LONG).show();
            }
        }
    };

    private MediaBrowserCompat.MediaItem createBlogItem()
    {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(this.getMediaId())
                .build();
        return new MediaBrowserCompat.MediaItem(description,
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    @Override
    public void onUrlClick(String url)
    {
        IntentUtils.openInCustomTab(getActivity(), url);
    }

    @Override
    public void onFollowToggle(final boolean follow)
    {
        // The checks run in order: a logged-out user gets the login prompt, an offline device gets
        // a toast, and only otherwise is the request sent.
        if(!sessionManager.isLoggedIn()) {
            host.showLoginPrompt();
        } else if(!NetworkUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();

        } else {
            final String blogId = getMediaId();

            // The request uses the id parsed out of the media id, while the heart in libraryStore
            // stays keyed by the full media id.
            ApiSession mediaUri = UriRouter.parseUri(blogId);
            String id = UriRouter.getBlogOrSetId(mediaUri);
            apiClient.setBlogFollow(id).enqueue(new BooleanParser() {
                @Override
                public void onError(Boolean value, int responseCode) {
                    // On failure the heart is set back to follow, undoing the !follow value set
                    // below, and the header row is redrawn.
                    if(isAdded()) {
                        Toast.makeText(getActivity(), R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                        libraryStore.setHeart(blogId, follow);
                        adapter.notifyItemChanged(0);
                    }
                }
            });

            // shown right away, reverted if the request fails
            libraryStore.setHeart(blogId, !follow);
            adapter.notifyItemChanged(0);
        }
    }

    @Override
    public void setItems(List<MediaBrowserCompat.MediaItem> items)
    {
        this.items = items;
        host.getMediaBrowser().getItem(getMediaId(), mediaCallback);
    }

    @Override
    protected void initAdapter()
    {
        BlogMediaBrowseAdapter adapter = new BlogMediaBrowseAdapter(getActivity());
        adapter.setItemActionListener(this);
        // This fragment is registered three times: for item actions, for header actions and for
        // favorites.
        adapter.setListener(this);
        adapter.setOnFavoriteListener(this);
        this.adapter = adapter;
    }

    @Override
    public void onDestroy()
    {
        // Cancels a pending follow toggle before super.onDestroy().
        apiClient.cancelRequest("request_toggle_blog_follow_tag");
        super.onDestroy();
    }
}
