/*
 * Lists users who favorited a track. The track id is kept in the fragment arguments under
 * "track_id" and copied into trackId in onActivityCreated. The header shows the track's heart
 * count from the library store. Pages come from getTrackUsers: page 1 replaces the user store and
 * resets the scroll listener's page count, and later pages append.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.view.View;

import java.util.List;

import data.model.UserProfile;
import app.media.MediaItem;
import app.parser.ItemListParser;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.TrackUserListAdapter;

public class TrackUsersFragment extends UserListFragment {
    /**
     * Copy of the argument id, used by loadPage.
     */
    private String trackId;

    @Override
    protected void setupAdapter() {
        adapter = new TrackUserListAdapter();
        adapter.setListener(this);
        mUserList.setAdapter(adapter);
    }

    public String getTrackId() {
        Bundle args = getArguments();
        // Null when no arguments were set.
        return args != null? args.getString("track_id") : null;
    }

    public void setTrackId(String trackId) {
        // Replaces the whole arguments bundle with one holding only the track id.
        Bundle args = new Bundle(1);
        args.putString("track_id", trackId);
        setArguments(args);
    }

    @Override
    public void onActivityCreated(Bundle b) {
        // Cached before super.onActivityCreated so paging uses the id set in the arguments.
        trackId = getTrackId();
        super.onActivityCreated(b);
    }

    @Override
    public void onDestroy() {
        // Drops pending track-user page requests on destroy.
        apiClient.cancelRequests("request_load_track_users_tag");
        super.onDestroy();
    }

    @Override
    protected void updateHeader() {
        MediaItem track = libraryStore.getTrackEntry(getTrackId());
        // Count is 0 when the track is not in the library store; a count of 12 gives the favorited
        // string formatted with 12.
        long heartCount = track != null? track.metadata.getLong("com.zenvitra.android.HEART_COUNT") : 0L;
        host.setToolbarTitle(getString(R.string.favorited, heartCount));
    }

    @Override
    protected void loadPage(final int page) {
        apiClient.getTrackUsers(trackId, page).enqueue(new ItemListParser() {
            @Override
            public void onSuccess(List<UserProfile> results) {
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeListContainer.setRefreshing(false);
                    // Only an empty first page shows the empty text.
                    mEmptyListText.setVisibility(results.size() > 0 || page > 1? View.GONE : View.VISIBLE);

                    // Page 1 replaces the list and starts the scroll listener's pages over, and later
                    // pages append to it.
                    if (page == 1) {
                        userStore.clear();
                        // Restarts the scroll listener's page count so further loads continue from
                        // page 2.
                        scrollListener.setCurrentPage(1);
                    }

                    userStore.addItems(results);
                    refreshItems();
                }
            }
        });
    }
}
