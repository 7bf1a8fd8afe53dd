/*
 * Shows the related sets of one set as pager pages, with a picker to jump between them. subscribe
 * requests the single item, and itemCallback looks up its MediaSet in libraryStore. It then turns
 * the related metadata into browsable items and hands them to the inherited subscriptionCallback
 * as if children had loaded. setTabItems refreshes the picker and tab title. Every page change
 * runs selectRelatedSet, which updates the title and picker and enables loading in the cached
 * SetFragment. Reselecting tab 0 opens the picker, and selecting tab 1 jumps to a random page.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import logging.Logger;
import app.media.MediaSet;

import com.google.android.material.tabs.TabLayout;
import com.zenvitra.android.R;
import com.zenvitra.android.ui.view.RelatedSetsPickerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SetListsFragment extends MediaListsFragment implements TabLayout.OnTabSelectedListener, RelatedSetsPickerView.PickerListener {
    @BindView(R.id.related_sets_picker)
    RelatedSetsPickerView mRelatedSetsPicker;

    /**
     * Null until a load finds the set in libraryStore, and set to null again when a later lookup
     * fails. While it is null, the tab bar is hidden and selectRelatedSet does nothing.
     */
    private MediaSet relatedSets;

    /**
     * Wraps a fresh copy of each metadata entry as a browsable item in the same order, so item i
     * comes from related metadata entry i.
     */
    private List<MediaBrowserCompat.MediaItem> toMediaItems(List<MediaMetadataCompat> relatedSets) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        for(MediaMetadataCompat item : relatedSets) {
            // wrap a copy of the metadata as a browsable item
            item = new MediaMetadataCompat.Builder(item).build();
            mediaItems.add(new MediaBrowserCompat.MediaItem(item.getDescription(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        }
        return mediaItems;
    }

    private final MediaBrowserCompat.ItemCallback itemCallback =
            new MediaBrowserCompat.ItemCallback() {
                @Override
                public void onError(String mediaId) {
                    // Errors are logged and toasted only while the fragment is attached.
                    if (isAdded()) {
                        Logger.logError("set fragment subscription onError, id=" + mediaId);
                        Toast.makeText(getActivity(), R.string.error_loading_media, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onItemLoaded(MediaBrowserCompat.MediaItem result) {
                    // Results that arrive after isAdded() turns false are dropped.
                    if (result == null || !isAdded())
                        return;

                    String id = result.getMediaId();
                    // On the first delivery the shown set is this page's own, so the picker and
                    // the first page start from it.
                    if (currentId == null) {
                        // Set only once, on the first delivery, so later loads keep the original
                        // id.
                        currentId = getMediaId();
                    }

                    // A set missing from the store is reported through
                    // subscriptionCallback.onError instead of delivering children.
                    relatedSets = libraryStore.getSet(id);
                    if (relatedSets != null) {
                        subscriptionCallback.onChildrenLoaded(id, toMediaItems(relatedSets.getRelatedMetadata()));
                    } else {
                        subscriptionCallback.onError(id);
                    }
                }
            };

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Tab 0 shows the current set's title, and tapping it again opens the picker.
        if (tab.getPosition() == 0)
            mRelatedSetsPicker.showPicker();
    }

    /**
     * Called when then picker is dismissed
     */
    @Override
    public void onDismissPicker(int currentIndex) {
        // Moving the pager fires onPageSelected, which then updates the title and picker through
        // selectRelatedSet. If the index is already the current page, no page-change event fires.
        mListContainer.setCurrentItem(currentIndex);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab 1 acts like a button: tab 0 is selected again and a random page is shown.
        // nextInt(max + 1) covers 0 to max inclusive, so a max index of 4 picks one of pages 0 to
        // 4.
        if (tab.getPosition() == 1) {
            mTabBar.getTabAt(0).select();

            // random with in the set pages
            mListContainer.setCurrentItem(new Random().nextInt(mRelatedSetsPicker.getRelatedMaxIndex() + 1));
        }
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {}

    /**
     * Returns early when no set is loaded or the picker has no id at that page. Otherwise it
     * updates the title and active index, then enables loading for that page.
     */
    private void selectRelatedSet(int pageIndex) {
        if (relatedSets == null)
            return;

        String mediaId = mRelatedSetsPicker.getSetIdAt(pageIndex);
        if (mediaId == null)
            return;

        mTabBar.getTabAt(0).setText(relatedSets.findTitleOf(mediaId));
        mRelatedSetsPicker.setActiveSetIndex(pageIndex);

        activateSetFragment(pageIndex);
    }

    private void updateRelatedSetsPicker() {
        try {
            if (relatedSets == null) {
                mTabBar.setVisibility(View.GONE);
                return;
            }

            // With two or more related sets, the tab bar and picker are shown, in date mode for a
            // popular week and set mode otherwise. With exactly one, the bar is hidden and the
            // first page loads directly. With none, visibility is left as it was.
            if (relatedSets.relatedSets.size() > 1) {
                mTabBar.getTabAt(0).setText(relatedSets.findTitleOf(currentId));
                mTabBar.setVisibility(View.VISIBLE);
                mRelatedSetsPicker.setRelatedSets(relatedSets.relatedSets, relatedSets.isPopularWeek() ?
                        RelatedSetsPickerView.PickerMode.DATE_PICKER : RelatedSetsPickerView.PickerMode.SET_PICKER);
                mRelatedSetsPicker.setActiveSetId(currentId);
            } else if (relatedSets.relatedSets.size() == 1) {
                mTabBar.setVisibility(View.GONE);
                activateSetFragment(0);
            }
        } catch (IllegalArgumentException e) {
            Logger.logException(e, "Could not construct related set picker");
            mTabBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only a cached page whose loading is still off gets switched on and subscribed, so selecting
     * the same page again does not subscribe twice. A page that is not cached is skipped.
     */
    private void activateSetFragment(int pageIndex) {
        SetFragment fragment = (SetFragment) pagerAdapter.getCachedFragment(pageIndex);
        if (fragment != null && !fragment.isLoadEnabled()) {
            fragment.setLoadEnabled(true);
            fragment.subscribe();
        }
    }

    @Override
    protected View inflateTabLayout(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_set_tab_lists, container, false);
    }

    @Override
    public void setTabItems(List<MediaBrowserCompat.MediaItem> tabItems) {
        super.setTabItems(tabItems);

        updateRelatedSetsPicker();

        // show the correct tab based on media id...
        if (TextUtils.equals(getMediaId(), currentId) && mListContainer.getCurrentItem() == 0)
            selectRelatedSet(0);
    }

    @Override
    protected void initPager() {
        super.initPager();

        // select the related set of the shown page
        mListContainer.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectRelatedSet(position);
            }
        });
    }

    @Override
    protected void initTabBar() {
        // The bar starts hidden, and only updateRelatedSetsPicker shows it once more than one
        // related set exists.
        mTabBar.setVisibility(View.GONE);
    }

    @Override
    protected void subscribe() {
        // Requests the single item instead of subscribing to children. itemCallback then
        // builds the children from its related sets.
        host.getMediaBrowser().getItem(getMediaId(), itemCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered after super.onActivityCreated, which is where the tab bar and picker become
        // usable.
        mTabBar.setOnTabSelectedListener(this);
        mRelatedSetsPicker.setPickerListener(this);
    }
}
