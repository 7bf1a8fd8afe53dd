/*
 * Shows the children of one media id as tabs in a view pager, where each child's media id and
 * subtitle become a tab. Subscribing to the browser service rebuilds the tabs. The selected tab
 * position and its media id are tracked in tabIndex and currentId, and only the position survives
 * saved state. Changing pages updates both fields and recolours the view and action bar for that
 * page. refresh also refreshes child pages that are not yet subscribed, and onStop drops the
 * subscription.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.browse.TabPagerAdapter;
import app.playback2.UriRouter;
import app.ui.MusicSourceCallbacks;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.zenvitra.android.R;

import java.util.List;

import api.ApiSession;
import logging.Logger;

public class MediaListsFragment extends BaseFragment implements MusicSourceCallbacks {

    @BindView(R.id.list_container)
    ViewPager mListContainer;
    @BindView(R.id.tab_bar)
    TabLayout mTabBar;
    protected TabPagerAdapter pagerAdapter;
    /**
     * Media id of the selected tab. It is set by page changes, by onMediaSelected, or by a
     * subscription load when that id is absent.
     */
    protected String currentId;
    /**
     * Restored in onActivityCreated from saved state.
     */
    private int tabIndex = 0;
    private boolean subscribed = false;

    protected View inflateTabLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_tab_lists, container, false);
    }

    /**
     * Refreshes only the child pages that implement the callbacks and report they are
     * unsubscribed, so already-subscribed pages are left alone.
     */
    private void refreshChildFragments() {
        List<Fragment> fragments = this.getChildFragmentManager().getFragments();

        if (fragments != null) {
            for (Fragment f : fragments) {
                MusicSourceCallbacks callbackFragment = (f instanceof MusicSourceCallbacks) ? (MusicSourceCallbacks) f : null;
                if (callbackFragment != null && !callbackFragment.isSubscribed()) {
                    callbackFragment.refresh();
                }
            }
        }
    }

    /**
     * Rebuilds the tabs from the loaded children, then chooses which tab to show.
     */
    protected final MediaBrowserCompat.SubscriptionCallback subscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId,
                                             List<MediaItem> children) {
                    try {

                        setTabItems(children);

                        // If currentId is missing, currentId takes the tab id at the current
                        // tabIndex. If it is found while tabIndex is still 0, the pager jumps
                        // there; for example, an id at child 2 moves tabIndex from 0 to 2. A
                        // non-zero tabIndex is kept.
                        int newIndex = indexOfMediaId(currentId, children);

                        if (newIndex < 0) {
                            currentId = pagerAdapter.getTabId(tabIndex);
                        } else if (tabIndex == 0) {
                            tabIndex = newIndex;
                        }

                        // The jump happens without animation.
                        mListContainer.setCurrentItem(tabIndex, false);

                    } catch (Throwable t) {
                        onLoadFailed();
                        Logger.error(t, "Error on childrenloaded");
                    }
                }

                @Override
                public void onError(String id) {
                    onLoadFailed();
                    Logger.warn("browse fragment subscription onError, id=" + id);
                    Toast.makeText(getActivity(), R.string.error_loading_media,
                            Toast.LENGTH_LONG).show();
                }
            };


    public void onLoadFailed() {
    }


    /**
     * Returns the first index whose media id equals mediaId, or -1 for a null id or no match.
     */
    private int indexOfMediaId(String mediaId, List<MediaItem> items) {
        if (mediaId != null) {
            for (int i = 0; i < items.size(); ++i) {
                MediaItem item = items.get(i);
                String itemMediaId = item.getMediaId();
                if (mediaId.equals(itemMediaId)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Updates the action bar, then sets the view background to the session's dark colour when the
     * view exists.
     */
    protected void applyThemeColor(ApiSession session) {
        updateActionBar(session);

        if (getView() != null) {
            int darkColor = UriRouter.darkColorFor(session);
            getView().setBackgroundColor(getResources().getColor(darkColor));
        }
    }


    /**
     * Clears the tabs, then adds one tab per item, using its media id and its subtitle as the
     * label.
     */
    public void setTabItems(List<MediaItem> items) {
        pagerAdapter.clearTabs();

        for (MediaItem item : items) {
            pagerAdapter.addTab(item.getMediaId(), item.getDescription().getSubtitle());
        }

        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMediaSelected(String currentId) {
        this.currentId = currentId;
    }

    protected void initPager() {
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        mListContainer.setAdapter(pagerAdapter);
        mListContainer.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                tabIndex = position;
                currentId = pagerAdapter.getTabId(position);
                applyThemeColor(UriRouter.parseUri(currentId));
            }
        });
    }

    protected void initTabBar() {
        mTabBar.setupWithViewPager(mListContainer);
    }

    protected void subscribe() {
        String mediaId = getMediaId();
        if (host != null && mediaId != null) {
            host.getMediaBrowser().unsubscribe(mediaId);
            host.getMediaBrowser().subscribe(mediaId, subscriptionCallback);
            subscribed = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (bundle != null) {
            tabIndex = bundle.getInt("com.zenvitra.android.TAB_INDEX");
        }

        initPager();
        initTabBar();
    }


    @Override
    public void refresh() {
        if (!isAdded()) {
            return;
        }

        refreshChildFragments();
        subscribe();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateTabLayout(inflater, container);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;
    }


    @Override
    public String getSelectedMediaId() {
        MusicSourceCallbacks fragment = pagerAdapter.getPageAt(tabIndex);
        if (fragment instanceof MediaListsFragment) { // recursion
            return fragment.getSelectedMediaId();
        }
        return currentId;
    }

    @Override
    public String getMediaId() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("media_id");
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        applyThemeColor(UriRouter.parseUri(currentId));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("com.zenvitra.android.TAB_INDEX", tabIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        MediaBrowserCompat mediaBrowser = host.getMediaBrowser();
        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        MediaBrowserCompat mediaBrowser = host.getMediaBrowser();
        String mediaId = getMediaId();
        if (mediaBrowser != null && mediaBrowser.isConnected() && mediaId != null) {
            mediaBrowser.unsubscribe(mediaId);
        }
        subscribed = false;
    }

    @Override
    protected void updateHeader() {
        ApiSession page = UriRouter.parseUri(getMediaId());

        if (UriRouter.isHttpUri(page)) {
            host.setToolbarTitle(UriRouter.getPageTitle(page, getResources()));
        }
    }

    @Override
    public void setMediaId(String mediaId) {
        Bundle args = new Bundle(1);
        args.putString("media_id", mediaId);
        setArguments(args);
    }
}
