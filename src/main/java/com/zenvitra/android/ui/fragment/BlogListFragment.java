/*
 * Lists blogs with a follow button on each row. A follow click checks login, then connectivity,
 * then the item, and only then sends the toggle request while flipping the row's heart state at
 * once. The request callback puts the old state back if the request fails.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.View;
import android.widget.Toast;

import app.parser.BooleanParser;
import app.playback2.UriRouter;
import app.util.NetworkUtils;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.FollowAdapter;

public class BlogListFragment extends MediaBrowserFragment implements FollowAdapter.FollowClickListener {

    /**
     * The host's search query, copied when the activity is created.
     */
    private String searchQuery;

    @Override
    protected void initAdapter() {
        FollowAdapter followAdapter = new FollowAdapter(getActivity());
        followAdapter.setItemActionListener(this);
        followAdapter.setOnFollowClickListener(this);
        adapter = followAdapter;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        // host is assigned in onAttach, so it is already available here, before
        // super.onActivityCreated.
        searchQuery = host.getSearchQuery();
        super.onActivityCreated(b);
    }

    @Override
    public void onDestroy() {
        // Drops pending follow-toggle requests, so their callbacks are not delivered once the
        // fragment is destroyed.
        apiClient.cancelRequests("request_toggle_blog_follow_tag");
        super.onDestroy();
    }

    @Override
    public void onFollowClick(final View view, final int position) {
        // The adapter position is mapped through mediaLoader to a data position before the lookup,
        // so the row and the item line up.
        final MediaBrowserCompat.MediaItem item = adapter.getItem(mediaLoader.toDataPosition(position));
        if (!sessionManager.isLoggedIn()) {
            host.showLoginPrompt();
        } else if (!NetworkUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
        } else if (item != null) {
            // The blog id comes from the parsed media id URI.
            final String blogId = UriRouter.getBlogOrSetId(UriRouter.parseUri(item.getMediaId()));
            // Follow state is kept as the item's heart flag in the library store.
            final boolean isFollowedByUser = libraryStore.isHearted(item.getMediaId());

            // Optimistic toggle; reverted when the request fails
            apiClient.toggleBlogFollow(blogId).enqueue(new BooleanParser() {
                @Override
                public void onFailure(Boolean value, int responseCode) {
                    // The revert only touches the UI while the isAdded() check passes.
                    if (BlogListFragment.this.isAdded()) {
                        Toast.makeText(BlogListFragment.this.getActivity(), R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                        libraryStore.setHeart(item.getMediaId(), isFollowedByUser);
                        adapter.notifyItemChanged(position);
                    }
                }
            });

            // Runs right after enqueueing, before any response. For example, a followed blog
            // (true) is shown unfollowed at once, and a failed request sets it back to true.
            libraryStore.setHeart(item.getMediaId(), !isFollowedByUser);
            adapter.notifyItemChanged(position);
        }
    }
}
