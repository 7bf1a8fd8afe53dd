/*
 * Shows the children of one media id as a scrolling, pull-to-refresh list and keeps that list in
 * step with a media browser service and its session. The media id is kept in the fragment
 * arguments. Once the host's browser is connected, onStart calls refresh, which subscribes to that
 * id and registers for controller changes; onStop undoes both. Loaded children replace the adapter
 * contents, while swipes and endless scrolling send a page-load command to the session. Row
 * clicks, menu picks and rating taps go to the host or to the session's transport controls.
 */
package com.zenvitra.android.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.browse.EndlessScrollListener;
import app.playback2.AdManager;
import app.playback2.UriRouter;
import app.ui.MusicSourceCallbacks;
import app.util.IntentUtils;
import app.util.NetworkUtils;

import logging.Logger;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.MediaBrowseAdapter;

import java.util.List;

import api.ApiSession;
import media.MusicUtils;
import paging.PagingHelper;

public class MediaBrowserFragment extends BaseFragment implements
        MusicSourceCallbacks, MediaBrowseAdapter.ItemActionListener, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.empty_list_text)
    protected TextView mEmptyListText;
    @BindView(R.id.list_view)
    protected RecyclerView mMediaList;
    @BindView(R.id.progress_bar)
    protected ProgressBar mProgressBar;
    @BindView(R.id.swipe_list_container)
    protected SwipeRefreshLayout mSwipeListContainer;
    /**
     * Created in onActivityCreated, so it is null before that point in the lifecycle.
     */
    protected MediaBrowseAdapter adapter;
    /**
     * Created in onCreate and attached to the adapter and list in onActivityCreated. Every row
     * callback turns a list position into a data index through it.
     */
    protected PagingHelper mediaLoader;


    /**
     * Result receivers for load commands post through this handler.
     */
    private Handler handler = new Handler();
    /**
     * True from a successful subscribe until onStop. isSubscribed reports it, so a parent can skip
     * refreshing a fragment that is already subscribed.
     */
    private boolean subscribed = false;
    /**
     * Stays null until initScrollListener runs, and onChildrenLoaded checks for that.
     */
    private EndlessScrollListener scrollListener;

    /**
     * Returns null while the fragment has no activity, and every caller here checks for null.
     */
    protected MediaControllerCompat getMediaController() {
        if (getActivity() != null) {
            return MediaControllerCompat.getMediaController(getActivity());
        }

        return null;
    }

    /**
     * Returns null whenever there is no controller, so callers must check before sending actions.
     */
    protected MediaControllerCompat.TransportControls getTransportControls() {
        return getMediaController() != null ? getMediaController().getTransportControls() : null;
    }

    /**
     * Subclasses can return another layout, but it must still contain the four ids that are bound
     * to fields.
     */
    protected View inflateListView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    /**
     * Asks the session to load one page of this fragment's category. The spinner stays on until
     * the session answers. Nothing is sent while the fragment is detached or has no controller.
     */
    private void loadPage(int page) {
        final MediaControllerCompat controller = getMediaController();
        if (isAdded() && controller != null) {
            mSwipeListContainer.setRefreshing(true);

            Bundle args = new Bundle();
            args.putString("CATEGORY_ID", getMediaId());
            args.putInt("PAGE", page);
            // The result code and data are ignored; the reply only stops the spinner. The guard
            // covers a reply that arrives after the fragment is detached or its view is gone.
            controller.sendCommand("CMD_LOAD_PLAYLIST_ITEMS", args, new ResultReceiver(handler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (isAdded() && mSwipeListContainer != null) {
                        mSwipeListContainer.setRefreshing(false);
                    }
                }
            });
        }
    }

    /**
     * Rebinds every row whenever the current metadata or playback state changes, so the rows show
     * the latest session state. Null metadata is ignored.
     */
    private final MediaControllerCompat.Callback controllerCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    super.onMetadataChanged(metadata);
                    if (metadata == null) {
                        return;
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onPlaybackStateChanged(PlaybackStateCompat state) {
                    super.onPlaybackStateChanged(state);
                    adapter.notifyDataSetChanged();
                }
            };

    /**
     * Receives the children of the subscribed media id from the browser service.
     */
    protected final MediaBrowserCompat.SubscriptionCallback subscriptionCallback =
            new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(String parentId,
                                             List<MediaItem> children) {
                    try {
                        mProgressBar.setVisibility(View.GONE);
                        // The empty-list message appears only when zero children arrive.
                        mEmptyListText.setVisibility(children.size() > 0 ? View.GONE : View.VISIBLE);

                        ApiSession session = UriRouter.parseUri(parentId);

                        // The scroll listener's page is seeded only when the adapter is still
                        // empty, before setItems fills it. For example, if countPages returns 0,
                        // the page becomes 1, so the next load-more asks for the page after it.
                        if (scrollListener != null && adapter.getItemCount() == 0) {
                            int pages = MusicUtils.countPages(session, children.size());
                            scrollListener.setCurrentPage(Math.max(pages, 1));
                        }

                        setItems(children);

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


    /**
     * Hook for subclasses, called on load or subscription errors; it does nothing here.
     */
    public void onLoadFailed() {
    }

    /**
     * Replaces the whole adapter contents with the given items. An empty list leaves the adapter
     * empty.
     */
    public void setItems(List<MediaItem> items) {
        adapter.clear();

        for (MediaItem item : items) {
            adapter.addItem(item);
        }

        // A single full notify is sent after all adds, not one per item.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onItemClick(View itemView, int position) {
        // The tapped position is converted to a data index before the lookup. A null item is
        // ignored.
        MediaItem item = adapter.getItem(mediaLoader.toDataPosition(position));
        if (item != null) {
            host.onItemClicked(item);
        }
    }

    /**
     * Builds a browsable item for the artist URI made from this item's subtitle, the artist. The
     * cast requires the subtitle to be a String.
     */
    private MediaItem toArtistItem(MediaItem item) {
        String artist = (String) item.getDescription().getSubtitle();
        MediaDescriptionCompat desc = new MediaDescriptionCompat.Builder().setMediaId(UriRouter.buildArtistUri(artist).toString())
                .setTitle(artist)
                .build();

        return new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }


    /**
     * Registered again on every refresh. onStop unregisters it.
     */
    protected void registerControllerCallback() {
        MediaControllerCompat controller = getMediaController();
        if (controller != null) {
            controller.registerCallback(controllerCallback);
        }
    }

    protected void initAdapter() {
        adapter = new MediaBrowseAdapter(getActivity());
        adapter.setItemActionListener(this);
    }

    protected void initScrollListener(LinearLayoutManager layoutManager) {
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                loadPage(page);
            }
        };
        mMediaList.addOnScrollListener(scrollListener);
    }

    /**
     * Unsubscribing first means that repeated refreshes leave one subscription for this id, not
     * several. Nothing happens without a host or a media id. The host's browser is not
     * null-checked here.
     */
    public void subscribe() {
        String mediaId = getMediaId();
        if (host != null && mediaId != null) {

            host.getMediaBrowser().unsubscribe(mediaId);
            host.getMediaBrowser().subscribe(mediaId, subscriptionCallback);

            subscribed = true;
        }
    }

    protected void unregisterControllerCallback() {
        MediaControllerCompat controller = getMediaController();
        if (controller != null) {
            controller.unregisterCallback(controllerCallback);
        }
    }

    /**
     * Runs after onCreate has built mediaLoader and onCreateView has bound the views and set the
     * layout manager, so both are ready at this point.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        initAdapter();
        // The cast relies on onCreateView having installed a LinearLayoutManager.
        initScrollListener((LinearLayoutManager) mMediaList.getLayoutManager());
        mSwipeListContainer.setOnRefreshListener(this);
        mediaLoader.attach(adapter, mMediaList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaLoader = new PagingHelper(this, AdManager.AdSection.LISTS);
    }

    @Override
    public void refresh() {
        if (!isAdded()) {
            return;
        }

        subscribe();
        registerControllerCallback();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateListView(inflater, container);

        ButterKnife.bind(this, view);

        // The manager set here is later cast back to LinearLayoutManager in onActivityCreated.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mMediaList.setLayoutManager(layoutManager);

        mSwipeListContainer.setColorSchemeResources(R.color.light_green);


        return view;
    }

    @Override
    public void onDestroyView() {
        // The paging helper is released before the view goes away; it was attached to the list in
        // onActivityCreated.
        mediaLoader.release();
        super.onDestroyView();
    }

    @Override
    public boolean isSubscribed() {
        return subscribed;
    }

    @Override
    public void onMediaSelected(String newMediaId) {

    }

    @Override
    public void onRateClick(View view, int position) {

        // Checks run in order: login first, then connectivity; only after both pass is the rating
        // toggle sent for the tapped item's media id.
        if (!sessionManager.isLoggedIn()) {
            host.showLoginPrompt();

        } else if (!NetworkUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();

        } else {
            MediaBrowserCompat.MediaItem item = adapter.getItem(mediaLoader.toDataPosition(position));

            MediaControllerCompat.TransportControls transportControls = getTransportControls();
            if (transportControls != null && item != null) {
                final String actionToggleRating = "com.zenvitra.android.ACTION_TOGGLE_RATING";
                Bundle params = new Bundle();
                params.putString("MEDIA_ID", item.getMediaId());
                transportControls.sendCustomAction(actionToggleRating, params);
            }
        }
    }

    @Override
    public String getSelectedMediaId() {
        return getMediaId();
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
    public void onStart() {
        super.onStart();

        MediaBrowserCompat mediaBrowser = host.getMediaBrowser();
        if (mediaBrowser != null && mediaBrowser.isConnected()) {
            refresh();
        }
    }

    @Override
    public void onItemMenuClick(View view, int menuId, int position) {
        MediaItem item = adapter.getItem(mediaLoader.toDataPosition(position));
        if (item == null) {
            return;
        }

        switch (menuId) {
            case R.id.more_by_artist:
                host.onItemClicked(toArtistItem(item));
                break;
            case R.id.play_now:
                host.onItemClicked(item);
                break;
            case R.id.share_song:
                IntentUtils.shareTrack(getActivity(), item.getDescription());
                break;
            default:
                break;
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
        unregisterControllerCallback();
    }

    @Override
    public void setMediaId(String mediaId) {
        Bundle args = new Bundle(1);
        args.putString("media_id", mediaId);
        setArguments(args);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }
}
