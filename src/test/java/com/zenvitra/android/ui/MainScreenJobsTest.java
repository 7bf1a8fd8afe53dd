/*
 * Exercises MusicPlayerActivity's main screen against a local ApiServer with no media service:
 * drawer navigation, toolbar titles and colors, the feed badge, search scoping, deep links, What's
 * New, intent actions, the offline message and up navigation. One server runs for the class.
 * Before each test a fresh activity is set up and the looper is run for a few steps. pick and
 * deliver trigger a drawer item or a new intent and then idle the same way. Most checks read the
 * fragment in the container and the toolbar title.
 */
package com.zenvitra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.PlayerScreen.waitFor;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apiserver.ApiServer;
import app.parser.StatusParser;
import app.playback2.ApiClient;
import app.playback2.AppSettings;
import app.playback2.UriRouter;
import app.ui.LibraryFragment;
import app.ui.MusicSourceCallbacks;
import app.ui.SettingsFragment;
import data.model.LoginResponse;

import com.google.android.material.navigation.NavigationView;
import com.zenvitra.android.R;
import com.zenvitra.android.ui.fragment.AuthenticationFragment;
import com.zenvitra.android.ui.fragment.FavoriteTabsFragment;
import com.zenvitra.android.ui.fragment.MediaItemsFragment;
import com.zenvitra.android.ui.fragment.MediaListsFragment;
import com.zenvitra.android.ui.fragment.HomeListsFragment;
import com.zenvitra.android.ui.fragment.UserListFragment;
import com.zenvitra.android.ui.fragment.WhatsNewFragment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testutil.PlayerScreen;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
    private static ApiServer server;
    /**
     * Kept so tests can hand the activity new intents and pause or resume it.
     */
    private ActivityController<MusicPlayerActivity> controller;
    private MusicPlayerActivity activity;
    private NavigationView nav;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlayerScreen.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PlayerScreen.stopServer(server);
    }

    @Before
    public void start() {
        // No media service here: the browser's connection fails and the screens stay usable.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(MediaBrowserService.SERVICE_INTERFACE);
        controller = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        activity = controller.get();
        nav = activity.findViewById(R.id.nav_view);
        // A condition that never holds makes await run all its steps: five rounds of idle plus 20
        // ms of sleep, about 100 ms, for the first screen to load.
        await(() -> false, 5);
    }

    /**
     * Runs up to steps rounds and stops early once done holds. It never fails by itself, so
     * callers assert afterwards.
     */
    private static void await(BooleanSupplier done, int steps) {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turned into an AssertionError so await needs no throws clause and can be called
                // from lambdas and plain helpers.
                throw new AssertionError(e);
            }
        }
    }

    private void signIn() throws Exception {
        AtomicReference<LoginResponse> login = new AtomicReference<>();
        ApiClient.getInstance().login("mira", "harbour1").enqueue(new StatusParser() {
            @Override
            public void onSuccess(LoginResponse result) {
                login.set(result);
            }
        });
        // Waits only for the reply to arrive; waitFor runs the looper that delivers it.
        waitFor(() -> login.get() != null);
        // The username is stored as well as the token, so the screens see a named, signed-in user.
        AppSettings.getInstance().setUsername("mira");
        AppSettings.getInstance().setAuthToken(login.get().getSecret());
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void pick(int navigationId) {
        // Runs the drawer's handler for the item as a tap would, without opening the drawer.
        nav.getMenu().performIdentifierAction(navigationId, 0);
        await(() -> false, 5);
    }

    private void assertShown(Class<?> fragment, String title) {
        // Compares the exact class, so a subclass of the expected fragment fails.
        assertEquals(fragment, shown().getClass());
        assertEquals(title, activity.getToolbar().getTitle().toString());
    }

    private void deliver(Intent intent) {
        // Delivers the intent to the running activity as a new intent, not as a fresh launch.
        controller.newIntent(intent);
        await(() -> false, 5);
    }

    @Test
    public void theDrawerOpensEachSectionInTheContainer() throws Exception {
        pick(R.id.navigation_feed);
        // While signed out, the feed shows the login screen, titled Sign in.
        assertShown(AuthenticationFragment.class, "Sign in");

        signIn();
        // Each row holds the drawer item, the expected fragment class and the toolbar title. The
        // feed is picked again here after sign-in.
        Object[][] sections = {
                {R.id.navigation_latest, MediaListsFragment.class, "Latest"},
                {R.id.navigation_popular, MediaListsFragment.class, "Popular"},
                {R.id.navigation_genres, MediaItemsFragment.class, "Genres"},
                {R.id.navigation_blogs, MediaListsFragment.class, "Blog Directory"},
                {R.id.navigation_favorites, FavoriteTabsFragment.class, "Favorites"},
                {R.id.navigation_feed, MediaListsFragment.class, "Feed"},
                {R.id.navigation_friends, UserListFragment.class, "Friends"},
                {R.id.navigation_history, MediaListsFragment.class, "History"},
                {R.id.navigation_settings, SettingsFragment.class, "Settings"},
                {R.id.navigation_whats_new, WhatsNewFragment.class, "Zenvitra"}};
        for (Object[] section : sections) {
            pick((Integer) section[0]);
            assertShown((Class<?>) section[1], (String) section[2]);
            // The drawer's checked item must follow every pick.
            assertEquals((int) (Integer) section[0], nav.getCheckedItem().getItemId());
        }
        // The last pick above is What's New, which leaves a light green toolbar; Friends turns it
        // light pink.
        assertEquals(activity.getColor(R.color.light_green),
                ((ColorDrawable) activity.getToolbar().getBackground()).getColor());
        pick(R.id.navigation_friends);
        assertEquals(activity.getColor(R.color.light_pink),
                ((ColorDrawable) activity.getToolbar().getBackground()).getColor());

        // The checked item's text stays readable on both checked backgrounds over the drawer.
        int checkedText = nav.getItemTextColor().getColorForState(new int[] {android.R.attr.state_checked}, 0);
        for (int background : new int[] {R.color.nav_item_checked_green, R.color.nav_item_checked_pink}) {
            // Each checked background is composited over white before the contrast check, in case
            // it is translucent. 4.5 is the WCAG AA ratio for normal text.
            int shown = ColorUtils.compositeColors(activity.getColor(background), Color.WHITE);
            assertTrue(ColorUtils.calculateContrast(checkedText, shown) >= 4.5);
        }
    }

    @Test
    public void theFeedBadgeCountsUpToFiftyThenShowsFiftyPlusAndHundredPlus() {
        TextView badge = (TextView) nav.getMenu().findItem(R.id.navigation_feed).getActionView();
        // Paired by index: 0 gives empty text, up to 50 the number itself, 51 to 100 "50+", and
        // above 100 "100+". So 100 shows "50+" and 101 shows "100+".
        long[] counts = {0, 1, 50, 51, 100, 101};
        String[] texts = {"", "1", "50", "50+", "50+", "100+"};
        for (int i = 0; i < counts.length; i++) {
            activity.updateUnreadBadge(counts[i]);
            assertEquals(texts[i], badge.getText().toString());
        }
    }

    @Test
    public void aSearchShowsResultsScopedByTheDrawerSection() throws Exception {
        SearchView search = (SearchView) activity.getToolbar().getMenu().findItem(R.id.search).getActionView();
        // Submitting " ab " is refused as too short. A toast shows, and no search activity is
        // started.
        search.setQuery(" ab ", true);
        assertEquals(activity.getString(R.string.error_too_short_search_query), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Paired by index with terms and sections: the section picked decides the scope of the
        // search.
        String[] scopes = {"tracks", "blogs", "people"};
        String[] terms = {"Harbour", "Tide", "mira"};
        int[] sections = {R.id.navigation_latest, R.id.navigation_blogs, R.id.navigation_friends};
        // Signed in before the loop, because the friends section needs an account.
        signIn();
        for (int i = 0; i < sections.length; i++) {
            pick(sections[i]);
            search.setQuery(terms[i], true);
            // Submitting only records the search intent under Robolectric. deliver hands it back
            // to this activity.
            deliver(shadowOf(activity).getNextStartedActivity());
            assertShown(HomeListsFragment.class, "Search");
            // The shown screen's media id is the unscoped search URI, and its selected media id
            // carries the scope that matches the section.
            assertEquals(UriRouter.buildSearchUri(terms[i], null).toString(),
                    ((MusicSourceCallbacks) shown()).getMediaId());
            assertEquals(UriRouter.buildSearchUri(terms[i], scopes[i]).toString(),
                    ((MusicSourceCallbacks) shown()).getSelectedMediaId());
        }

        // The query is kept lower-cased for the SearchView's recent-query suggestions.
        Uri suggestions = Uri.parse("content://com.zenvitra.android.provider.SearchSuggestionProvider/search_suggest_query");
        AtomicReference<String> suggestion = new AtomicReference<>();
        waitFor(() -> {
            // Asks the suggestion provider for rows matching the prefix "harb", polling until one
            // comes back.
            try (Cursor c = activity.getContentResolver().query(suggestions, null, " ?", new String[] {"harb"}, null)) {
                if (c.moveToFirst()) {
                    suggestion.set(c.getString(c.getColumnIndex("suggest_text_1")));
                }
            }
            return suggestion.get() != null;
        });
        // "Harbour" was submitted, and the saved suggestion is "harbour".
        assertEquals("harbour", suggestion.get());
    }

    @Test
    public void deepLinksGoThroughDeepLinkActivityToTheirSection() {
        // An http link and an app-scheme link, paired by index with their sections and titles.
        String[] links = {"http://musicfeed.example/popular", "zenvitra://playlist?key=PlaylistLatest"};
        int[] sections = {R.id.navigation_popular, R.id.navigation_latest};
        String[] titles = {"Popular", "Latest"};
        for (int i = 0; i < links.length; i++) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(links[i])).addCategory(Intent.CATEGORY_BROWSABLE);
            // The manifest's intent filters must send the browsable link to DeepLinkActivity.
            assertEquals(DeepLinkActivity.class.getName(),
                    activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);

            DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class, view).create().get();
            // DeepLinkActivity finishes in onCreate. The intent it starts is handed to the player
            // activity as a new intent.
            assertTrue(link.isFinishing());
            deliver(shadowOf(link).getNextStartedActivity());
            assertShown(MediaListsFragment.class, titles[i]);
            assertEquals(sections[i], nav.getCheckedItem().getItemId());
        }
    }

    @Test
    public void aPlaylistLinkWithoutAKeyOpensTheLibrary() {
        // A playlist link with no key opens the library instead of a playlist.
        deliver(new Intent("com.zenvitra.android.OPEN_IN_APP_DEEP_LINK").putExtra("deep_link_uri", "zenvitra://playlist"));
        assertEquals(LibraryFragment.class, shown().getClass());
    }

    @Test
    public void whatsNewShowsItsGridAndTheMessagesOfTheDay() throws Exception {
        // What's New is the first screen, so the container already holds it after setup.
        WhatsNewFragment whatsNew = (WhatsNewFragment) shown();
        RecyclerView grid = whatsNew.getView().findViewById(R.id.whats_new_grid);
        // The slider and four tiles, with an ad row among them once the ad units have arrived.
        PlayerScreen.waitFor(() -> grid.getAdapter().getItemCount() >= 5);
        TextView motd = whatsNew.getView().findViewById(R.id.motd);
        // The message of the day comes later than the grid, so the clock is moved a second before
        // waiting for it to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PlayerScreen.waitFor(motd::isShown);
        assertEquals("Sets are back: a new one every Friday.", motd.getText().toString());

        motd.performClick();
        // Tapping the message opens its link outside the app; the idle afterwards runs what the
        // tap posted.
        assertEquals(Uri.parse("https://musicfeed.example/sets"), shadowOf(activity).getNextStartedActivity().getData());
        shadowOf(Looper.getMainLooper()).idle();

        whatsNew.getView().findViewById(R.id.motd_close).performClick();
        // Closing the message brings up the next one; 700 ms covers the change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("Favorites now have three lists you can rename.", motd.getText().toString());

        // The "Popular" tile holds an app URI: it opens the drawer section.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> false, 5);
        assertShown(MediaListsFragment.class, "Popular");
        assertEquals(R.id.navigation_popular, nav.getCheckedItem().getItemId());
    }

    @Test
    public void aWhatsNewRefreshThatFailsStopsItsSpinnerAndSaysSo() throws Exception {
        WhatsNewFragment whatsNew = (WhatsNewFragment) shown();
        RecyclerView grid = whatsNew.getView().findViewById(R.id.whats_new_grid);
        PlayerScreen.waitFor(() -> grid.getAdapter().getItemCount() >= 5);
        // Saved so the finally block can restore it, and later tests reach the real server again.
        String api = System.getProperty("zenvitra.api.url");
        // Nothing listens on port 1, so the refresh fails as it does with no connection.
        System.setProperty("zenvitra.api.url", "http://127.0.0.1:1/api");
        try {
            // Called directly, as a swipe to refresh would call it.
            whatsNew.onRefresh();
            PlayerScreen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("zenvitra.api.url", api);
        }
        assertEquals(activity.getString(R.string.unknown_error_occurred), ShadowToast.getTextOfLatestToast());
        // The failure must also stop the spinner, not only show the error toast.
        assertFalse(((SwipeRefreshLayout) whatsNew.getView().findViewById(R.id.swipe_list_container)).isRefreshing());
    }

    @Test
    public void theIntentActionsOpenACategoryResetTheUserAndStartTheFullScreenPlayer() throws Exception {
        // OPEN_CATEGORY with the genres URI opens the Genres section.
        deliver(new Intent("com.zenvitra.android.OPEN_CATEGORY")
                .putExtra("com.zenvitra.android.CATEGORY_ID", UriRouter.genresUri.toString()));
        assertShown(MediaItemsFragment.class, "Genres");

        signIn();
        // The badge is set to 5 so that clearing it is visible.
        activity.updateUnreadBadge(5);
        // RESET_USER signs out and empties the feed badge.
        deliver(new Intent("com.zenvitra.android.RESET_USER"));
        assertFalse(AppSettings.getInstance().isLoggedIn());
        assertEquals("", ((TextView) nav.getMenu().findItem(R.id.navigation_feed).getActionView()).getText().toString());

        // An intent with EXTRA_START_FULLSCREEN set makes the activity start
        // FullScreenPlayerActivity.
        deliver(new Intent(activity, MusicPlayerActivity.class).putExtra("com.zenvitra.android.EXTRA_START_FULLSCREEN", true));
        assertEquals(FullScreenPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOfflineMessageFollowsConnectivityOnlyWhileResumed() {
        TextView error = activity.findViewById(R.id.error_msg);
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // No active network counts as offline, so the broadcast shows the message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> false, 3);
        assertEquals(View.VISIBLE, error.getVisibility());

        // While paused, a change back to online is ignored, and the message stays visible.
        controller.pause();
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> false, 3);
        assertEquals(View.VISIBLE, error.getVisibility());

        // After resume a new broadcast is sent. The hiding comes from that broadcast, not from
        // resume itself.
        controller.resume();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> false, 3);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void upActsAsBackOnAPageOpenedAboveASection() {
        deliver(new Intent("com.zenvitra.android.OPEN_CATEGORY")
                .putExtra("com.zenvitra.android.CATEGORY_ID", UriRouter.setTracksUri("rainy-day").toString()));
        // A set's tracks page opens above the section as one back stack entry and shows the up
        // arrow.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Up pops that page like back would, returning to What's New and dropping the up arrow.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        await(() -> false, 5);
        assertShown(WhatsNewFragment.class, "Zenvitra");
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }
}
