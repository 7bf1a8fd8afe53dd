/*
 * Searches users by the host's search query, loading pages through searchUsers. Page 1 replaces
 * the user store and later pages append. A follow click checks login, then connectivity, then the
 * user, then flips the user's friend flag at once; the request callback restores the flag if the
 * request fails. The header and action-bar hooks are empty, so this fragment leaves the toolbar
 * alone.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import data.model.UserProfile;
import app.parser.ItemListParser;
import app.parser.BooleanParser;
import app.util.NetworkUtils;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.UserListAdapter;

import java.util.List;

import api.ApiSession;

public class UserSearchFragment extends UserListFragment {
    /**
     * Taken from the host in onActivityCreated, before the base setup runs.
     */
    private String searchQuery;

    @Override
    protected void setupAdapter() {
        adapter = new UserListAdapter(R.layout.user_search_list_item);
        adapter.setListener(this);
        mUserList.setAdapter(adapter);
    }

    @Override
    protected void setupScrollListener(LinearLayoutManager linearLayoutManager) {
        // Replaces the base scroll setup and only enables swipe refresh.
        mSwipeListContainer.setEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle b) {
        searchQuery = host.getSearchQuery();
        super.onActivityCreated(b);
    }

    @Override
    public void onToggleFollowClick(View view, int position) {
        // Uses the adapter position directly, with no data-position mapping.
        final UserProfile user = adapter.getItem(position);
        if (!sessionManager.isLoggedIn()) {
            host.showLoginPrompt();
        } else if (!NetworkUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
        } else if (user != null) {
            // Captured before the flip so a failure can restore it.
            final boolean isFriend = user.isFriend();
            apiClient.toggleUserFollow(user.getUid()).enqueue(new BooleanParser() {
                @Override
                public void onFailure(Boolean value, int responseCode) {
                    if (UserSearchFragment.this.isAdded()) {
                        Toast.makeText(UserSearchFragment.this.getActivity(), R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                        user.setFriend(isFriend);
                        adapter.notifyItemChanged(position);
                    }
                }
            });

            // Optimistic flip right after enqueueing: a friend (true) shows as not followed at
            // once, and a failed request sets it back to true.
            user.setFriend(!isFriend);
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onDestroy() {
        // Drops both pending searches and follow toggles.
        apiClient.cancelRequests("request_search_users_tag");
        apiClient.cancelRequests("request_toggle_user_follow_tag");
        super.onDestroy();
    }

    @Override
    protected void loadPage(final int page) {
        // A failure stops the progress views and says so.
        apiClient.searchUsers(searchQuery, page).enqueue(new ItemListParser() {
            @Override
            public void onFailure(List<UserProfile> results, int responseCode) {
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeListContainer.setRefreshing(false);
                    Toast.makeText(getActivity(), R.string.unknown_error_occurred, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(List<UserProfile> results) {
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeListContainer.setRefreshing(false);
                    // Any empty page shows the empty text, even one after page 1.
                    mEmptyListText.setVisibility(results.size() > 0? View.GONE : View.VISIBLE);

                    if (page == 1) {
                        // The scroll listener's page count is not reset here.
                        userStore.clear();
                    }

                    userStore.addItems(results);
                    refreshItems();
                }
            }
        });
    }

    @Override
    protected void updateHeader() {}

    @Override
    protected void updateActionBar(ApiSession apiSession) {}
}
