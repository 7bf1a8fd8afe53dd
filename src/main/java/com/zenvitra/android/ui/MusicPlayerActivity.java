/*
 * Hosts the main browsing screen, made up of a navigation drawer, a single content container and
 * the playback controls of its base activity. Drawer selections, deep links, category intents and
 * browsable item clicks resolve to an ApiSession. onUriSelected and showUri turn that session into
 * a fragment, which showFragment places under a fixed tag. The tag media_browse_container marks
 * the browse fragment that later lookups, refreshes and search reuse depend on. The session
 * settings and API client obtained in onCreate carry the login state and the unread-feed count
 * shown as a badge on the feed drawer item.
 */
package com.zenvitra.android.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.google.android.material.navigation.NavigationView;
import com.zenvitra.android.R;
import com.zenvitra.android.ui.fragment.AuthenticationFragment;
import com.zenvitra.android.ui.fragment.UserListFragment;
import com.zenvitra.android.ui.fragment.WhatsNewFragment;

import api.ApiSession;
import logging.Logger;
import app.network.NetworkReceiver;
import app.parser.BooleanParser;
import app.parser.LongParser;
import app.playback2.AdManager;
import app.playback2.AnalyticsTracker;
import app.playback2.ApiClient;
import app.playback2.AppSettings;
import app.playback2.UriRouter;
import app.playback3.NavigationMapper;
import app.playback3.PlaybackActivity;
import app.ui.MediaBrowseCallbacks;
import app.ui.MusicSourceCallbacks;
import app.ui.SettingsFragment;

public class MusicPlayerActivity extends PlaybackActivity
        implements MediaBrowseCallbacks, NetworkReceiver.NetworkListener {

    /**
     * Created in onCreate; the receiver is registered with this filter in onResume and
     * unregistered in onPause.
     */
    private IntentFilter mConnectivityFilter;
    private NetworkReceiver mNetworkReceiver;
    /**
     * Set from saved state, from a search intent or from a new intent, and written back in
     * onSaveInstanceState so it survives recreation.
     */
    private String mSearchQuery;
    private ApiClient mApiClient;
    /**
     * Assigned in onCreate; methods that read the login state or the unread count depend on
     * onCreate having run first.
     */
    private AppSettings mSession;
    @BindView(R.id.nav_view)
    NavigationView mNavigation;
    @BindView(R.id.error_msg)
    TextView mErrorMsg;

    /**
     * Returns null when no fragment carries the browse tag; a fragment under that tag must
     * implement MusicSourceCallbacks or the cast throws.
     */
    private MusicSourceCallbacks getMediaBrowseFragment() {
        return (MusicSourceCallbacks) getSupportFragmentManager()
                .findFragmentByTag("media_browse_container");
    }

    private MediaControllerCompat.TransportControls getTransportControls() {
        MediaControllerCompat controller =
                MediaControllerCompat.getMediaController(this);
        // Null until a media controller is attached to this activity, and callers must handle that
        // case.
        return controller != null ? controller.getTransportControls() : null;
    }

    /**
     * Sections are checked first and return on a match, so the subsection only chooses when the
     * section is null or unknown. For example, latest/loved opens latest, while account/loved
     * falls through to favorites.
     */
    private void handleHttpDeepLink(Bundle extras) {
        if (extras == null) {
            return;
        }
        String section = extras.getString("section");
        String subsection = extras.getString("subsection");
        Logger.log("Incoming deeplink. Section: " + section);
        Logger.log("Incoming deeplink. Subsection: " + subsection);
        if (section != null) {
            switch (section) {
                case "latest":
                case "tracks":
                    navigateToItem(R.id.navigation_latest);
                    return;
                case "popular":
                    navigateToItem(R.id.navigation_popular);
                    return;
                case "blogs":
                    navigateToItem(R.id.navigation_blogs);
                    return;
                case "tags":
                    navigateToItem(R.id.navigation_genres);
                    return;
                default:
                    break;
            }
        }
        // When neither value matches, nothing is navigated and the current screen stays as it is.
        if (subsection != null) {
            switch (subsection) {
                case "loved":
                    navigateToItem(R.id.navigation_favorites);
                    break;
                case "history":
                    navigateToItem(R.id.navigation_history);
                    break;
                case "feed":
                    navigateToItem(R.id.navigation_feed);
                    break;
                case "people":
                    navigateToItem(R.id.navigation_friends);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only strings matching the in-app pattern are routed, and only when the parsed session is an
     * HTTP URI that is not a track page; anything else is ignored.
     */
    private void handleInAppDeepLink(Bundle extras) {
        if (extras != null) {
            String uriString = extras.getString("deep_link_uri");
            if (!TextUtils.isEmpty(uriString)
                    && UriRouter.zenvitraPattern.matcher(uriString).matches()) {
                ApiSession apiSession = UriRouter.fromAndroidUri(Uri.parse(uriString));
                if (UriRouter.isHttpUri(apiSession) && !UriRouter.isTrackPage(apiSession)) {
                    int navigationItemId = NavigationMapper.getNavigationId(apiSession);
                    // A mapped id of zero or less means the URI has no drawer item, so the checked
                    // item is left alone while the page still opens.
                    if (navigationItemId > 0) {
                        setCheckedNavigationItem(navigationItemId);
                    }
                    onUriSelected(UriRouter.normalizeUri(apiSession));
                }
            }
        }
    }

    /**
     * The saved query is read first and a search action then overwrites it, so the intent's query
     * wins when both are present.
     */
    private void handleIntent(Bundle extras, Intent intent) {
        if (extras != null) {
            mSearchQuery = extras.getString("com.zenvitra.android.SEARCH_QUERY");
        }
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SEARCH.equals(action)) {
                mSearchQuery = intent.getStringExtra(SearchManager.QUERY);
                // The saveSearchQuery override here also shows results when the query is not
                // empty.
                saveSearchQuery(mSearchQuery);
            } else if ("com.zenvitra.android.OPEN_CATEGORY".equals(action)) {
                String categoryId = intent.getStringExtra("com.zenvitra.android.CATEGORY_ID");
                if (!TextUtils.isEmpty(categoryId)) {
                    openCategoryId(categoryId);
                }
            } else if ("com.zenvitra.android.OPEN_HTTP_DEEP_LINK".equals(action)) {
                handleHttpDeepLink(intent.getExtras());
            } else if ("com.zenvitra.android.OPEN_IN_APP_DEEP_LINK".equals(action)) {
                handleInAppDeepLink(intent.getExtras());
            } else if ("com.zenvitra.android.RESET_USER".equals(action)) {
                resetUser();
            }
        }
    }

    private void stopAndInvalidateItems() {
        MediaControllerCompat controller =
                MediaControllerCompat.getMediaController(this);
        if (controller != null) {
            // The command is sent without extras or a result receiver; with no controller
            // attached, nothing is stopped.
            controller.sendCommand("CMD_STOP_AND_INVALIDATE_ITEMS", null, null);
        }
    }

    private void openCategoryId(String categoryId) {
        showUri(UriRouter.parseUri(categoryId));
    }

    /**
     * Does nothing for non-HTTP URIs or for a URI the browse fragment already shows, compared
     * through its media id string.
     */
    private void showUri(ApiSession uri) {
        MusicSourceCallbacks existingFragment = getMediaBrowseFragment();
        if (UriRouter.isHttpUri(uri)
                && (existingFragment == null
                || !TextUtils.equals(existingFragment.getMediaId(), uri.toString()))) {
            // A user feed requested while signed out opens login instead. With an empty back stack
            // the login page is not added to it; otherwise it is added, so back returns to the
            // previous page.
            if (UriRouter.isUserFeed(uri) && !mSession.isLoggedIn()) {
                showLoginScreen(getSupportFragmentManager().getBackStackEntryCount() == 0);
                return;
            }
            String title = UriRouter.displayTitle(uri);
            if (title != null) {
                AnalyticsTracker.getInstance().trackScreen(title);
            }
            // A fragment implementing MusicSourceCallbacks gets its media id before it is shown
            // under the browse tag; any other fragment goes under the custom content tag.
            Fragment fragment = UriRouter.createFragment(uri);
            if (fragment instanceof MusicSourceCallbacks) {
                MusicSourceCallbacks musicSourceFragment = (MusicSourceCallbacks) fragment;
                // Search pages take their scope from the current drawer item: blogs searches
                // blogs, friends searches people, and any other item searches everything.
                if (UriRouter.isSearchPage(uri)) {
                    String searchString = getSearchQuery();
                    switch (getNavigationItemId()) {
                        case R.id.navigation_blogs:
                            musicSourceFragment.onMediaSelected(
                                    UriRouter.blogSearchUri(searchString).toString());
                            break;
                        case R.id.navigation_friends:
                            musicSourceFragment.onMediaSelected(
                                    UriRouter.peopleSearchUri(searchString).toString());
                            break;
                        default:
                            musicSourceFragment.onMediaSelected(
                                    UriRouter.searchAllUri(searchString).toString());
                            break;
                    }
                } else {
                    musicSourceFragment.onMediaSelected(uri.toString());
                }
                // Root listings replace the container without a back-stack entry, while deeper
                // pages are pushed so back returns to the listing.
                showFragment(fragment, "media_browse_container", UriRouter.isRootListing(uri));
            } else {
                showFragment(fragment, "custom_content_container", UriRouter.isRootListing(uri));
            }
        }
    }

    /**
     * For any tag other than "media_browse_container", nothing happens when a fragment with that
     * tag already exists. The browse container is always replaced. The back stack is cleared only
     * on tablets.
     */
    private void showFragment(Fragment fragment, String tag, boolean clearBackStack) {
        if (getSupportFragmentManager().findFragmentByTag(tag) == null
                || "media_browse_container".equals(tag)) {
            if (clearBackStack && isTablet()) {
                getSupportFragmentManager()
                        .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, tag);
            // A change that clears the back stack is not recorded itself, so back does not return
            // to the page it replaced.
            if (!clearBackStack) {
                transaction.addToBackStack(null);
            }
            // State loss is allowed, so a call made after state is saved still applies, but the
            // change may not survive recreation.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Updates the drawer background and search hint, then opens the page mapped to the item. The
     * checked item is left to setCheckedNavigationItem.
     */
    private void selectNavigationItem(int itemId) {
        updateNavigationItem(itemId);
        onUriSelected(NavigationMapper.getNavigationItem(itemId));
    }

    /**
     * The cached count is shown at once. The server is asked only when the user is signed in and
     * the cache reads zero, and a successful reply updates both the cache and the badge.
     */
    private void refreshUnreadFeedCount() {
        long unreadFeedCount = mSession.getUnreadFeedCount();
        updateUnreadBadge(unreadFeedCount);
        if (mSession.isLoggedIn() && unreadFeedCount == 0) {
            mApiClient.getUnreadFeedCount().enqueue(new LongParser() {
                @Override
                public void onSuccess(Long response) {
                    mSession.setUnreadFeedCount(response);
                    updateUnreadBadge(response);
                }
            });
        }
    }

    /**
     * Does nothing unless the user is signed in with a positive count. The cache and badge reset
     * to zero at once, without waiting for the server call's result.
     */
    public void clearUnreadFeedCount() {
        long unreadFeedCount = mSession.getUnreadFeedCount();
        if (mSession.isLoggedIn() && unreadFeedCount > 0) {
            mApiClient.clearUnreadFeedCount().enqueue(new BooleanParser());
            mSession.setUnreadFeedCount(0);
            updateUnreadBadge(0);
        }
    }

    /**
     * Returns the screen to a signed-out state by resetting session data, ad units, the unread
     * badge and playback items.
     */
    public void resetUser() {
        mSession.clearSession();
        AdManager.getInstance().fetchAdUnits();
        updateUnreadBadge(0);
        stopAndInvalidateItems();
        // The page on screen is detached and attached, so its lists load again for the signed-out
        // user instead of showing the items just cleared.
        MusicSourceCallbacks shownFragment = getMediaBrowseFragment();
        if (shownFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .detach((Fragment) shownFragment)
                    .attach((Fragment) shownFragment)
                    .commitAllowingStateLoss();
        }
    }

    public void setCheckedNavigationItem(int itemId) {
        mNavigation.setCheckedItem(itemId);
        setNavigationItemId(itemId);
    }

    /**
     * Counts above 100 show 100+, 51 to 100 show 50+, 1 to 50 show the number, and zero or less
     * clears the text. For example, 75 and 100 show 50+, while 101 shows 100+.
     */
    public void updateUnreadBadge(long unreadFeedCount) {
        MenuItem feedItem = mNavigation.getMenu().findItem(R.id.navigation_feed);
        if (feedItem != null) {
            // The feed item's action view must be a TextView, or this cast fails.
            TextView feedActionView = (TextView) feedItem.getActionView();
            String unreadFeedText = null;
            if (unreadFeedCount > 100) {
                unreadFeedText = "100+";
            } else if (unreadFeedCount > 50) {
                unreadFeedText = "50+";
            } else if (unreadFeedCount > 0) {
                unreadFeedText = String.valueOf(unreadFeedCount);
            }
            feedActionView.setText(unreadFeedText);
        }
    }

    /**
     * Login goes under the authentication tag, which is the tag onActivityResult uses to forward
     * results to it.
     */
    private void showLoginScreen(boolean clearBackStack) {
        AnalyticsTracker.getInstance().trackScreen("Login");
        showFragment(new AuthenticationFragment(), "authentication_container", clearBackStack);
    }

    /**
     * A signed-out user gets the login page instead of friends, with the back stack cleared.
     */
    private void showFriends() {
        if (mSession.isLoggedIn()) {
            AnalyticsTracker.getInstance().trackScreen("Friends");
            showFragment(new UserListFragment(), "friends_container", true);
        } else {
            showLoginScreen(true);
        }
    }

    /**
     * The analytics label follows the drawer section, using the same blogs/friends/default split
     * as showUri. A browse fragment already showing this search is detached and attached instead,
     * because showUri skips a URI that has not changed.
     */
    private void showSearchResults(String query) {
        switch (getNavigationItemId()) {
            case R.id.navigation_blogs:
                AnalyticsTracker.getInstance().trackSearch("search blog", query);
                break;
            case R.id.navigation_friends:
                AnalyticsTracker.getInstance().trackSearch("search user", query);
                break;
            default:
                AnalyticsTracker.getInstance().trackSearch("search track", query);
                break;
        }
        MusicSourceCallbacks existingFragment = getMediaBrowseFragment();
        // The search URI is built from the stored query, not from the query argument; the argument
        // only labels the analytics event.
        ApiSession apiSession = UriRouter.buildSearchUri(getSearchQuery(), null);
        if (existingFragment != null
                && TextUtils.equals(existingFragment.getMediaId(), apiSession.toString())) {
            Fragment mediaBrowseFragment = (Fragment) existingFragment;
            // This transaction uses commit rather than commitAllowingStateLoss, so it must run
            // before the activity's state is saved.
            getSupportFragmentManager().beginTransaction()
                    .detach(mediaBrowseFragment)
                    .attach(mediaBrowseFragment)
                    .commit();
        } else {
            showUri(apiSession);
        }
    }

    private void showSettings() {
        AnalyticsTracker.getInstance().trackScreen("Settings");
        showFragment(new SettingsFragment(), "settings_container", true);
    }

    /**
     * Sign-up reuses the authentication fragment with a layout argument and is pushed onto the
     * back stack; it is tracked under the Login label.
     */
    private void showSignUp() {
        AnalyticsTracker.getInstance().trackScreen("Login");
        Fragment fragment = new AuthenticationFragment();
        Bundle arguments = new Bundle();
        arguments.putString("layout_type", "signup");
        fragment.setArguments(arguments);
        showFragment(fragment, "authentication_container", false);
    }

    private void showWhatsNew() {
        AnalyticsTracker.getInstance().trackScreen("What's New");
        showFragment(new WhatsNewFragment(), "whats_new_container", true);
    }

    /**
     * Opens the full-screen player only when the start flag is true and passes the current media
     * description along; clear-top and single-top reuse an existing player instance.
     */
    private void handleFullScreenIntent(Intent intent) {
        if (intent != null) {
            boolean startFullScreenActivity =
                    intent.getBooleanExtra("com.zenvitra.android.EXTRA_START_FULLSCREEN", false);
            if (startFullScreenActivity) {
                startActivity(new Intent(this, FullScreenPlayerActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("com.zenvitra.android.CURRENT_MEDIA_DESCRIPTION",
                                (Parcelable) intent.getParcelableExtra("com.zenvitra.android.CURRENT_MEDIA_DESCRIPTION")));
            }
        }
    }

    /**
     * Both deep link methods return intents with clear-top and single-top flags, so an existing
     * instance receives them in onNewIntent, where handleIntent reads the action.
     */
    @DeepLink({"http://musicfeed.example/{section}", "http://musicfeed.example/{section}/{subsection}"})
    public static Intent intentForIncomingHttpDeeplinks(Context context) {
        return new Intent(context, MusicPlayerActivity.class)
                .setAction("com.zenvitra.android.OPEN_HTTP_DEEP_LINK")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @DeepLink({"zenvitra://{section}", "zenvitra://{section}/{subsection}"})
    public static Intent intentForIncomingInAppDeeplinks(Context context) {
        return new Intent(context, MusicPlayerActivity.class)
                .setAction("com.zenvitra.android.OPEN_IN_APP_DEEP_LINK")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Changes only the drawer background and the search hint; the hint is skipped while no search
     * view exists.
     */
    private void updateNavigationItem(int itemId) {
        int backgroundResId = NavigationMapper.getMenuItemBackground(itemId);
        mNavigation.setItemBackgroundResource(backgroundResId);
        if (searchView != null) {
            searchView.setQueryHint(NavigationMapper.getSearchHint(itemId, getResources()));
        }
    }

    /**
     * A negative id means no item has been chosen yet, so What's New is checked and opened.
     * Otherwise only the styling is restored and the page is not reopened.
     */
    @Override
    protected void onNavigationViewCreated(NavigationView navigationView, int navigationItemId) {
        if (navigationItemId < 0) {
            navigationView.setCheckedItem(R.id.navigation_whats_new);
            setNavigationItemId(R.id.navigation_whats_new);
            selectNavigationItem(R.id.navigation_whats_new);
        } else {
            updateNavigationItem(navigationItemId);
        }
    }

    /**
     * Refreshes the browse fragment once the controller is ready, if such a fragment exists.
     */
    @Override
    protected void onMediaControllerReady() {
        MusicSourceCallbacks browseFragment = getMediaBrowseFragment();
        if (browseFragment != null) {
            browseFragment.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        ButterKnife.bind(this);

        AnalyticsTracker.getInstance().trackScreen("MainView");
        mSession = AppSettings.getInstance();
        mApiClient = ApiClient.getInstance();
        setUpToolbarAndDrawer(savedInstanceState);

        // handleIntent runs on every creation, but ad fetching, the unread refresh and the
        // full-screen launch run only on a fresh start, not on recreation.
        handleIntent(savedInstanceState, getIntent());
        if (savedInstanceState == null) {
            AdManager.getInstance().fetchAdUnits();
            refreshUnreadFeedCount();
            handleFullScreenIntent(getIntent());
        }
        mNetworkReceiver = new NetworkReceiver(this);
        mNetworkReceiver.setListener(this);
        mConnectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras are passed as null, so the stored query is replaced only by a search action.
        handleIntent(null, intent);
        handleFullScreenIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApiClient.cancelRequests("request_unread_feed_count_tag");
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mNetworkReceiver, mConnectivityFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super so the query is in the bundle that onCreate later hands to
        // handleIntent.
        outState.putString("com.zenvitra.android.SEARCH_QUERY", mSearchQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the authentication fragment, found by its tag; when none
        // is shown, they stop after the base handling.
        Fragment authenticationFragment =
                getSupportFragmentManager().findFragmentByTag("authentication_container");
        if (authenticationFragment != null) {
            authenticationFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        hideKeyboard();
    }

    @Override
    public void setErrorVisible(boolean visible) {
        mErrorMsg.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMediaInvalidated() {
        // Ad units and items are refreshed first. Then the back stack is popped if it has
        // entries; otherwise the current drawer item is selected again. Finally the unread count
        // is re-read.
        AdManager.getInstance().fetchAdUnits();
        MediaControllerCompat controller =
                MediaControllerCompat.getMediaController(this);
        if (controller != null) {
            controller.sendCommand("CMD_INVALIDATE_ITEMS", null, null);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            selectNavigationItem(getNavigationItemId());
        }
        refreshUnreadFeedCount();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        selectNavigationItem(item.getItemId());
        return super.onNavigationItemSelected(item);
    }

    @Override
    public void onItemClicked(MediaBrowserCompat.MediaItem item) {
        MediaControllerCompat.TransportControls transportControls = getTransportControls();
        // A playable item with a controller is played from its media id, with the current
        // category under CATEGORY_ID. Otherwise a browsable item opens as a category.
        if (transportControls != null && item.isPlayable()) {
            Bundle extras = new Bundle();
            // The category is the browse fragment's selected media id, or null when no browse
            // fragment exists.
            extras.putString("CATEGORY_ID", getCurrentCategoryId());
            transportControls.playFromMediaId(item.getMediaId(), extras);
        } else if (item.isBrowsable()) {
            openCategoryId(item.getMediaId());
        }
    }

    @Override
    protected void saveSearchQuery(String query) {
        super.saveSearchQuery(query);
        // A null or empty query is still stored through super but shows no results.
        if (!TextUtils.isEmpty(query)) {
            showSearchResults(query);
        }
    }

    @Override
    public void showLoginPrompt() {
        showLoginScreen(false);
    }

    /**
     * Non-HTTP URIs fall back to What's New. HTTP URIs of type signin, friends, settings or
     * whatsnew open their own screens, and every other type goes to showUri.
     */
    @Override
    public void onUriSelected(ApiSession uri) {
        if (UriRouter.isHttpUri(uri)) {
            switch (uri.getType()) {
                case "signin":
                    showSignUp();
                    break;
                case "friends":
                    showFriends();
                    break;
                case "settings":
                    showSettings();
                    break;
                case "whatsnew":
                    showWhatsNew();
                    break;
                default:
                    showUri(uri);
                    break;
            }
        } else {
            showWhatsNew();
        }
    }

    public String getCurrentCategoryId() {
        MusicSourceCallbacks musicSourceFragment = getMediaBrowseFragment();
        return musicSourceFragment != null ? musicSourceFragment.getSelectedMediaId() : null;
    }

    @Override
    public String getSearchQuery() {
        return mSearchQuery;
    }

    /**
     * Checks the drawer item and opens its page, whereas selectNavigationItem alone leaves the
     * check unchanged.
     */
    @Override
    public void navigateToItem(int itemId) {
        setCheckedNavigationItem(itemId);
        selectNavigationItem(itemId);
    }

    @Override
    public void setToolbarTitle(CharSequence title) {
        // A null title falls back to the app name.
        setTitle(title == null ? getString(R.string.app_name) : title);
    }

}
