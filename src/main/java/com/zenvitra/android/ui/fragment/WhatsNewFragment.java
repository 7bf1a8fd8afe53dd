/*
 * Shows a two-column grid of feed items, with an optional message-of-the-day banner above it.
 * onCreate creates the PagingHelper and onCreateView binds the views. onActivityCreated then wires
 * the grid, attaches the paging helper, loads the feed and schedules the message fetch for one
 * second later. Messages live in the store from MotdManager.getInstance(): showMotd displays its
 * current message, and closing the banner advances the store and shows the next one. Taps on feed
 * items are routed by the shape of their URL, and onDestroy releases the helper, drops pending
 * posts and cancels requests.
 */
package com.zenvitra.android.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.WhatsNewItemsAdapter;

import java.util.List;

import api.ApiSession;

import logging.Logger;

import app.parser.FilteredListParser;
import app.parser.ListParser;
import app.playback2.AdManager;
import app.playback2.MotdManager;
import app.playback2.UriRouter;
import app.playback3.NavigationMapper;
import app.util.IntentUtils;
import app.util.NetworkUtils;

import data.model.FeedItem;
import data.model.NotificationItem;

import paging.PagingHelper;

public class WhatsNewFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        WhatsNewItemsAdapter.OnItemClickListener
{
    @BindView(R.id.swipe_list_container)
    SwipeRefreshLayout      mSwipeListContainer;
    @BindView(R.id.progress_bar)
    ProgressBar             mProgressBar;
    @BindView(R.id.whats_new_grid)
    RecyclerView            mWhatsNewGrid;
    @BindView(R.id.motd_container)
    RelativeLayout          mMotdContainer;
    @BindView(R.id.motd)
    TextView                mMotdText;

    /**
     * Shared holder of the fetched messages and of which one is current. showMotd and
     * onClickMotdText both read it.
     */
    private MotdManager motdStore;
    private WhatsNewItemsAdapter adapter;

    private PagingHelper        pagingHelper;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it. It
     * carries only the delayed message fetch.
     */
    private Handler             handler = new Handler();

    private void scheduleMotdLoad()
    {
        // messages of the day are fetched a second after the feed
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // onDestroy removes this post if it has not run yet.
                apiClient.fetchMotds().enqueue(new ListParser()
                {
                    @Override
                    public void onSuccess(List<NotificationItem> items)
                    {
                        // Stored even when isAdded() is false, so the messages are still there for
                        // a later showMotd call.
                        motdStore.setMotds(items);
                        if(isAdded()) {
                            showMotd();
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Fetches the feed and replaces the grid's contents. It serves both the first load and swipe
     * refresh.
     */
    private void loadWhatsNewItems()
    {
        apiClient.fetchWhatsNew().enqueue(new FilteredListParser() {
            @Override
            public void onError(List<FeedItem> processedItems, int status)
            {
                // The error is logged even after detachment. The view work below needs isAdded().
                Logger.error("whats new fragment load items error, status=" + status);
                if(isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeListContainer.setRefreshing(false);
                    // The toast shows the offline message when the device has no connection at
                    // that moment, and the generic message otherwise.
                    Toast.makeText(getActivity(),
                            !NetworkUtils.isOnline(getActivity()) ? getString(R.string.error_your_are_offline) : getString(R.string.unknown_error_occurred),
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(List<FeedItem> items)
            {
                if (isAdded()) {
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeListContainer.setRefreshing(false);

                    // Each successful load replaces all rows, and an empty list empties the grid.
                    adapter.clear();
                    for(FeedItem item : items) {
                        adapter.addItem(item);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the store's current message with a slide-down fade-in, or hides the banner when there
     * is none.
     */
    private void showMotd()
    {
        NotificationItem item = motdStore.getCurrentMotd();
        if(item != null) {
            // The message is rendered as HTML.
            mMotdText.setText(Html.fromHtml(item.getMessage()));
            mMotdContainer.setVisibility(View.VISIBLE);

            // Measuring with UNSPECIFIED specs gives the text's natural height before layout has
            // run, so the start offset is known.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mMotdText.measure(widthSpec, heightSpec);

            int height = mMotdText.getMeasuredHeight();

            mMotdContainer.setAlpha(0);
            // The banner starts fully transparent and shifted up by the text height. With a
            // 120-pixel text it starts at -120 and slides down to 0 over 300 ms.
            mMotdContainer.setTranslationY(-height);

            mMotdContainer.animate()
                    .setDuration(300)
                    .alpha(1.0f)
                    .translationY(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // onAnimationEnd also runs after a cancel, so the end state is forced
                            // here. It is skipped once isAdded() no longer holds.
                            if(isAdded()) {
                                mMotdContainer.setAlpha(1.0f);
                                mMotdContainer.setTranslationY(0);
                            }
                        }
                    })
                    .start();
        } else {
            mMotdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        motdStore = MotdManager.getInstance();

        adapter = new WhatsNewItemsAdapter();
        adapter.setListener(this);

        // Two spans per row; ItemSpanSizeLookup decides how many spans each item takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new WhatsNewItemsAdapter.ItemSpanSizeLookup(adapter));

        mWhatsNewGrid.setLayoutManager(layoutManager);
        // Spacing between cells comes from the whats_new_grid_space dimension.
        mWhatsNewGrid.addItemDecoration(new WhatsNewItemsAdapter.SpacingItemDecoration(getActivity(),
                R.dimen.whats_new_grid_space));
        mSwipeListContainer.setOnRefreshListener(this);

        // pagingHelper is assigned in onCreate and must be non-null by this point.
        pagingHelper.attach(adapter, mWhatsNewGrid);
        mWhatsNewGrid.setNestedScrollingEnabled(false);
        loadWhatsNewItems();
        scheduleMotdLoad();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it exists before onActivityCreated attaches it, and it stays until
        // onDestroy releases it.
        pagingHelper = new PagingHelper(this, AdManager.AdSection.WHATS_NEW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_whats_new, container, false);
        ButterKnife.bind(this, view);
        mSwipeListContainer.setColorSchemeResources(R.color.light_green);
        return view;
    }

    @Override
    public void onDestroy()
    {
        // The pending message post is dropped and both tagged requests are cancelled before
        // super.onDestroy().
        pagingHelper.release();
        handler.removeCallbacksAndMessages(null);

        apiClient.cancelRequest("request_load_whats_new_tag");
        apiClient.cancelRequest("request_load_motds_tag");
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position, String type, String url)
    {
        // Empty URLs do nothing. Web URLs are tested first, so a URL matching both patterns opens
        // in a custom tab. A URL matching neither pattern is ignored.
        if(TextUtils.isEmpty(url)) {
            // ignore
        } else if(Patterns.WEB_URL.matcher(url).matches()) {
            IntentUtils.openInCustomTab(getActivity(), url);
        } else if(UriRouter.zenvitraPattern.matcher(url).matches()) {
            ApiSession mediaUri = UriRouter.fromAndroidUri(Uri.parse(url));
            // Only HTTP media URIs that are not track pages are acted on; all others are dropped.
            if (UriRouter.isHttpUri(mediaUri)
                    && !UriRouter.isTrackPage(mediaUri))
            {
                int navId = NavigationMapper.getNavigationId(mediaUri);
                // A positive navigation id selects a navigation entry. An id of 0 or below falls
                // back to opening the normalized URI.
                if(navId > 0) {
                    host.navigateToItem(navId);
                } else {
                    host.onUriSelected(UriRouter.normalizeUri(mediaUri));
                }
            }
        }
    }

    @OnClick(R.id.motd_close)
    void onClickCloseMotd()
    {
        // Slides up by the banner's current height while fading out over 300 ms, the reverse of
        // the entry animation.
        mMotdContainer.animate()
                .setDuration(300)
                .alpha(0)
                .translationY(-mMotdContainer.getHeight())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // Advances even when isAdded() is false, so the dismissal is kept.
                        motdStore.advanceMotd();
                        if(isAdded()) {
                            // showMotd then displays the next message, or hides the banner if the
                            // store has none.
                            showMotd();
                        }
                    }
                })
                .start();
    }

    @OnClick(R.id.motd)
    void onClickMotdText()
    {
        NotificationItem item = motdStore.getCurrentMotd();
        // A tap opens the current message's link only if it has a non-empty URL.
        if(item != null) {
            if (!TextUtils.isEmpty(item.getUrl()))
            {
                IntentUtils.openInCustomTab(getActivity(), item.getUrl());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActionBar(UriRouter.whatsNewUri);
    }

    @Override
    protected void updateHeader()
    {
        host.setToolbarTitle(getString(R.string.app_name));
    }

    @Override
    public void onRefresh()
    {
        // Sets the spinner explicitly, so it shows even when onRefresh is called directly rather
        // than by a swipe.
        mSwipeListContainer.setRefreshing(true);
        loadWhatsNewItems(); // refresh content only (MOTD not reloaded)
    }
}
