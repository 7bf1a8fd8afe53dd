/*
 * Shows the user's friends as an endlessly paged list. onCreateView binds the views and installs a
 * LinearLayoutManager; onActivityCreated then creates the adapter, the scroll listener and the
 * store before loading page 1. Each loaded page is appended to the store from
 * PlayQueue.getInstance(), and the adapter is rebuilt from the whole store. A page 1 load, whether
 * at startup or from a swipe refresh, first empties the store. A tap on a friend opens that
 * friend's playlist through the host.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.UserListAdapter;

import app.browse.EndlessScrollListener;
import app.playback2.PlayQueue;
import app.playback2.UriRouter;
import data.model.UserProfile;
import app.parser.ItemListParser;
import app.util.NetworkUtils;

import java.util.List;

public class UserListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        UserListAdapter.ItemActionListener
{
    @BindView(R.id.swipe_list_container)
    SwipeRefreshLayout   mSwipeListContainer;
    @BindView(R.id.list_view)
    RecyclerView         mUserList;
    @BindView(R.id.empty_list_text)
    TextView             mEmptyListText;
    @BindView(R.id.progress_bar)
    ProgressBar          mProgressBar;
    protected UserListAdapter    adapter;
    protected EndlessScrollListener scrollListener;
    /**
     * Holds every profile loaded so far, across pages. refreshItems copies it into the adapter.
     */
    protected PlayQueue userStore;

    /**
     * The media id is the friend playlist URI built from the username, and the full name becomes
     * the title.
     */
    private MediaBrowserCompat.MediaItem toMediaItem(UserProfile profile)
    {
        MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                .setMediaId(UriRouter.friendPlaylistFor(profile.getUsername()).toString())
                .setTitle(profile.getFullName())
                .build();

        return new MediaBrowserCompat.MediaItem(description,
                MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    protected void setupAdapter() {
        adapter = new UserListAdapter(R.layout.user_list_item);
        adapter.setListener(this);
        mUserList.setAdapter(adapter);
    }

    protected void setupScrollListener(LinearLayoutManager layoutManager)
    {
        // Forwards each page the listener asks for to loadPage.
        scrollListener = new EndlessScrollListener(layoutManager)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount)
            {
                loadPage(page);
            }
        };
        mUserList.addOnScrollListener(scrollListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupAdapter();
        // The cast relies on onCreateView having installed a LinearLayoutManager, and onCreateView
        // runs earlier in the fragment lifecycle.
        setupScrollListener((LinearLayoutManager) mUserList.getLayoutManager());
        mSwipeListContainer.setOnRefreshListener(this);

        // userStore and scrollListener must exist before loadPage, because a page 1 response
        // clears the store and resets the listener's page.
        userStore = PlayQueue.getInstance();
        loadPage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        ButterKnife.bind(this, view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mUserList.setLayoutManager(layoutManager);
        mSwipeListContainer.setColorSchemeResources(R.color.light_green);

        return view;
    }

    @Override
    public void onItemClick(View view, int position)
    {
        UserProfile profile = adapter.getItem(position);

        // The checks run in order: login, then connectivity. A null profile at that position is
        // ignored.
        if(!sessionManager.isLoggedIn()) {
            host.showLoginPrompt();
        } else if(!NetworkUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();

        } else if(profile != null) {
            host.onItemClicked(toMediaItem(profile));
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels a friends request still in flight.
        apiClient.cancelRequest("request_load_friends_tag");
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBar(UriRouter.friendsUri);
    }

    @Override
    protected void updateHeader()
    {
        host.setToolbarTitle(getString(R.string.friends));
    }

    protected void refreshItems()
    {
        // Clears and refills the adapter from the full store, so each appended page redraws every
        // row.
        adapter.clear();
        for(UserProfile item : userStore.getItems()) {
            adapter.addItem(item);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // A swipe reloads from page 1, which replaces the list rather than adding to it.
        loadPage(1);
    }

    protected void loadPage(final int page)
    {
        apiClient.fetchFriends(page).enqueue(new ItemListParser()
        {
            @Override
            public void onSuccess(List<UserProfile> userProfiles)
            {
                // Views are touched only while isAdded() holds. Otherwise the response is dropped and
                // the store is left as it was.
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeListContainer.setRefreshing(false);
                    // The empty text shows only for a first page with no results. Page 1 with 0
                    // profiles makes it VISIBLE; page 3 with 0 profiles leaves it GONE.
                    mEmptyListText.setVisibility(userProfiles.size() > 0 || page > 1 ? View.GONE : View.VISIBLE);

                    // the first page replaces everything loaded so far
                    if(page == 1) {
                        userStore.clear();
                        // Resets the scroll listener's page counter to match the restarted list.
                        scrollListener.setCurrentPage(1);
                    }

                    userStore.addItems(userProfiles);
                    refreshItems();
                }
            }
        });
    }

    @Override
    public void onToggleFollowClick(View view, int position) {
    }
}
