/*
 * Drives each browse screen of the main activity end to end. start() builds an enlarged catalogue,
 * serves it, optionally signs in, binds MusicService, sets up MusicPlayerActivity and waits until
 * its media browser connects. Tests then move by menu item or routed URI. list() polls the
 * fragment tree for a visible MediaBrowserFragment with rows, and row() reaches on-screen rows
 * past ad rows. scrollForMore() loads the next page and waits for a stated total, so each paging
 * check gives the length after two pages. stop() tears everything down, and skips the activity and
 * service when start() never ran.
 */
package com.zenvitra.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.PlayerScreen.waitFor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.view.MotionEvent;
import android.widget.NumberPicker;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiSession;
import apiserver.ApiServer;
import app.media.MediaSet;
import app.playback2.AdManager;
import app.playback2.ApiClient;
import app.playback2.AppSettings;
import app.playback2.UriRouter;

import com.zenvitra.android.R;
import com.zenvitra.android.musicplayer.service.MusicService;
import com.zenvitra.android.ui.MusicPlayerActivity;
import com.zenvitra.android.ui.adapter.MediaBrowseAdapter;
import com.zenvitra.android.ui.view.RelatedSetsPickerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import testutil.SessionService;
import testutil.PlayerScreen;

/**
 * The browse screens, each opened on the main screen with MusicService bound in-process, so the
 * rows come through MusicService.onLoadChildren, MediaLibrary and the parsers from the stand-in
 * server. Its catalogue gets 55 more blogs and tracks (of Vela North, electronic, blog 101, the
 * rainy-day set), so the paged lists have a second page of 50.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionService.Session.class, SessionService.Controller.class, SessionService.Controls.class})
public class BrowseScreensTest {
    // Created in start(); stop() stops it only when it was set.
    private ApiServer server;
    // Bound before the activity is built, so the activity's media browser has a service to connect
    // to.
    private ServiceController<MusicService> service;
    private ActivityController<MusicPlayerActivity> controller;
    private MusicPlayerActivity activity;

    // Shorthand that leaves the unread feed count untouched.
    private void start(boolean signedIn) throws Exception {
        start(signedIn, 0);
    }

    // unreadFeedCount is stored only when signedIn is true.
    private void start(boolean signedIn, long unreadFeedCount) throws Exception {
        JSONObject catalogue = new JSONObject(new String(
                Files.readAllBytes(new File("stubs/apiserver/catalogue.json").toPath()), StandardCharsets.UTF_8));
        // Each pass adds one blog, one track and one reference to that track in the first set.
        // Every paged list that includes them gains 55 rows, more than fit on a page of 50.
        for (int i = 0; i < 55; i++) {
            // The added blogs get site ids 200 to 254.
            catalogue.getJSONArray("blogs").put(new JSONObject().put("siteid", 200 + i)
                    .put("sitename", "Zine " + i).put("siteurl", "http://zine.example").put("country", "GB"));
            // days_ago of 5 + i/100 gives each added track its own age, rising with i by under a
            // day in all: Take 0 is 5.00 and Take 54 is 5.54. Date-sorted lists therefore keep
            // them in index order.
            catalogue.getJSONArray("tracks").put(new JSONObject().put("itemid", "g" + i).put("title", "Take " + i)
                    .put("artist", "Vela North").put("time", 100).put("days_ago", 5 + i / 100.0)
                    .put("blogs", new JSONArray().put(101)).put("tags", new JSONArray().put("electronic"))
                    .put("media_type", "other"));
            // getJSONObject(0) is the catalogue's first set; appending the new item ids lengthens
            // its track list.
            catalogue.getJSONArray("sets").getJSONObject(0).getJSONArray("tracks").put("g" + i);
        }
        // ApiServer is built from a File, so the edited catalogue is written to a temp file, which
        // deleteOnExit removes when the JVM ends.
        File file = File.createTempFile("catalogue", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), catalogue.toString().getBytes(StandardCharsets.UTF_8));
        server = PlayerScreen.startServer(new ApiServer(file));
        if (signedIn) {
            // The login goes through the real client to the server started just above, so the
            // server must be running first.
            String body = ApiClient.getInstance().login("mira", "harbour1").execute().body().string();
            // The token and the unread count are stored before the activity is built, so its
            // screens start signed in.
            AppSettings.getInstance().setAuthToken(new JSONObject(body).getString("hm_token"));
            AppSettings.getInstance().setUnreadFeedCount(unreadFeedCount);
        }

        // AdManager outlives each test's Application: a fresh one holds no earlier test's lists.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        // The service is created and bound first, then the activity's setup() runs create, start
        // and resume. waitFor blocks until the browser connection is up, so lists can load.
        service = PlayerScreen.bind(Robolectric.buildService(MusicService.class).create());
        controller = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.getMediaBrowser().isConnected());
    }

    @After
    public void stop() {
        // controller is null when start() was never called, as in the picker-only test, so there
        // is nothing to tear down.
        if (controller != null) {
            // The activity goes through pause, stop and destroy before its service is destroyed.
            controller.pause().stop().destroy();
            service.destroy();
        }
        if (server != null) {
            PlayerScreen.stopServer(server);
        }
    }

    /**
     * The list fragment showing mediaId (or an id that starts with it), anywhere under the main screen's fragments, once it has
     * rows.
     */
    private MediaBrowserFragment list(String mediaId) throws Exception {
        // A one-element array lets the polling lambda keep the match, since a lambda cannot assign
        // a local variable.
        MediaBrowserFragment[] found = new MediaBrowserFragment[1];
        // Repeats the search on every poll, because fragments are replaced while screens load. The
        // wait ends only when the fragment exists, is visible and has at least one row.
        waitFor(() -> (found[0] = find(activity.getSupportFragmentManager(), mediaId)) != null
                && found[0].isVisible() && found[0].adapter.getItemCount() > 0);
        return found[0];
    }

    // Depth-first: each fragment is checked before its child fragments, so lists nested in tab
    // pages are found. String.valueOf turns a null media id into the text null instead of
    // throwing. startsWith lets a prefix match ids that carry more query parameters.
    private static MediaBrowserFragment find(FragmentManager manager, String mediaId) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof MediaBrowserFragment && String.valueOf(((MediaBrowserFragment) fragment).getMediaId()).startsWith(mediaId)) {
                return (MediaBrowserFragment) fragment;
            }
            MediaBrowserFragment child = find(fragment.getChildFragmentManager(), mediaId);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    // The top-level tabbed page is looked up by the activity's browse-container tag; the cast
    // fails if another kind of fragment holds that tag.
    private MediaListsFragment tabs() {
        return (MediaListsFragment) activity.getSupportFragmentManager().findFragmentByTag("media_browse_container");
    }

    // Routes the URI through UriRouter.parseUri and the activity's own handler, as a tapped link
    // would.
    private void open(String uri) {
        activity.onUriSelected(UriRouter.parseUri(uri));
    }

    // Reads from the adapter's data, so it also works for rows that are not on screen.
    private static CharSequence title(MediaBrowserFragment list, int position) {
        return list.adapter.getItem(position).getDescription().getTitle();
    }

    /** The row showing the adapter's item at position (ad rows come between), scrolled into view. */
    private static View row(MediaBrowserFragment list, int position) throws Exception {
        // Walks adapter rows until toDataPosition maps one to the wanted data position. For
        // example, with one ad row before data item 3, row 4 is returned. The loop has no bound,
        // so the position must exist.
        int row = 0;
        while (list.mediaLoader.toDataPosition(row) != position) {
            row++;
        }
        int shown = row;
        // A view holder exists only once the row is laid out, hence the scroll and the wait.
        list.mMediaList.scrollToPosition(shown);
        waitFor(() -> list.mMediaList.findViewHolderForAdapterPosition(shown) != null);
        return list.mMediaList.findViewHolderForAdapterPosition(shown).itemView;
    }

    private static String text(MediaBrowserFragment list, int position, int id) throws Exception {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    // Counts adapter items whose title starts with the prefix; items with a null title never
    // count.
    private static int count(MediaBrowserFragment list, String titlePrefix) {
        int count = 0;
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            CharSequence title = title(list, i);
            count += title != null && title.toString().startsWith(titlePrefix) ? 1 : 0;
        }
        return count;
    }

    /** Scrolls to the last row and waits for the list to reach the given length. */
    private static void scrollForMore(MediaBrowserFragment list, int rows) throws Exception {
        RecyclerView view = list.mMediaList;
        // Reaching the last row is what makes the list request its next page.
        view.scrollToPosition(view.getAdapter().getItemCount() - 1);
        // Waiting for the refresh indicator to stop, as well as for the length, means the page
        // load has finished and not just begun.
        waitFor(() -> list.adapter.getItemCount() == rows && !list.mSwipeListContainer.isRefreshing());
    }

    @Test
    public void latestShowsItsModesAsTabsAndASecondPageOnScroll() throws Exception {
        start(false);
        activity.navigateToItem(R.id.navigation_latest);

        MediaBrowserFragment all = list("http://playlist?key=PlaylistLatest&mode=all");
        assertTabs(tabs(), R.string.all, R.string.freshest, R.string.no_remixes, R.string.only_remixes);
        assertEquals(50, all.adapter.getItemCount());
        assertEquals("Paper Lanterns", text(all, 0, R.id.title));
        // The fresh mode is a separate tab with its own short list of 3.
        assertEquals(3, list("http://playlist?key=PlaylistLatest&mode=fresh").adapter.getItemCount());
        // 67 rows are the first page of 50 plus 17 more. Index 50, the first row of the second
        // page, is Take 45, so 45 added tracks came on the first page.
        scrollForMore(all, 67);
        assertEquals("Take 45", title(all, 50));
    }

    /** Each tab of the page is labelled with its own mode. */
    private static void assertTabs(MediaListsFragment page, int... labels) {
        // The tab count is checked first, so a missing or extra tab fails before any label is
        // compared.
        assertEquals(labels.length, page.mTabBar.getTabCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(page.getString(labels[i]), page.mTabBar.getTabAt(i).getText().toString());
        }
    }

    @Test
    public void theSearchScreensTabsAndTrackSortsAreLabelledWithTheirModes() throws Exception {
        start(false);
        // A null second argument still opens the track search in newest mode; the next line waits
        // for that list.
        open(UriRouter.buildSearchUri("harbour", null).toString());

        list("http://search_tracks?term=harbour&mode=newest_tracks");
        assertTabs(tabs(), R.string.tracks, R.string.blog_directory, R.string.people);
        // The sort tabs sit in a MediaListsFragment nested in the outer page. Only one that has
        // created its view is checked, and finding none fails the test.
        for (Fragment fragment : tabs().getChildFragmentManager().getFragments()) {
            if (fragment instanceof MediaListsFragment && fragment.getView() != null) {
                assertTabs((MediaListsFragment) fragment, R.string.newest, R.string.most_favorited, R.string.most_reblogged);
                return;
            }
        }
        throw new AssertionError("no track sorts");
    }

    @Test
    public void popularRanksItsRowsAndPagesOnScroll() throws Exception {
        start(false);
        activity.navigateToItem(R.id.navigation_popular);

        // list() requires the fragment to be visible, so the 3day mode must be the one on screen.
        MediaBrowserFragment now = list("http://playlist?key=PlaylistPopular&mode=3day");
        // Ranks are 1-based row numbers.
        assertEquals("1", text(now, 0, R.id.rank));
        assertEquals("Corner Shop Anthem", text(now, 0, R.id.title));
        assertEquals("2", text(now, 1, R.id.rank));
        // 61 rows are 50 plus 11. Row 50 reads 51, so numbering carries on across pages instead of
        // restarting.
        scrollForMore(now, 61);
        assertEquals("51", text(now, 50, R.id.rank));
    }

    @Test
    public void blogsAreGroupedAsFollowedFeaturedAndAllAndPageOnScroll() throws Exception {
        start(true);
        activity.navigateToItem(R.id.navigation_blogs);

        // Data positions 0 and 2 are group headers, with one followed blog between them; all blogs
        // start at position 3.
        MediaBrowserFragment blogs = list("http://blogs?mode=all");
        assertEquals(activity.getString(R.string.blogs_you_follow), title(blogs, 0));
        assertEquals("Night Owl Notes", title(blogs, 1));
        assertEquals(activity.getString(R.string.all_blogs), title(blogs, 2));
        assertEquals("Basement Tapes Weekly", text(blogs, 3, R.id.title));
        // 45 of the 55 added blogs fit on the first page of 50 beside the headers and catalogue
        // blogs. After the second page (62 rows), all 55 are counted.
        assertEquals(45, count(blogs, "Zine "));
        scrollForMore(blogs, 62);
        assertEquals(55, count(blogs, "Zine "));
    }

    @Test
    public void aBlogShowsItsHeaderAndTracksPagesOnScrollAndOpensItsSite() throws Exception {
        start(false);
        activity.navigateToItem(R.id.navigation_blogs);
        MediaBrowserFragment blogs = list("http://blogs?mode=all");
        int nightOwl = 1;
        assertEquals("Night Owl Notes", title(blogs, nightOwl));
        // Clicking the blog's row opens that blog's own list.
        row(blogs, nightOwl).performClick();

        MediaBrowserFragment blog = list("http://blogs/101");
        // Position 0 is the blog header holding its site, and tracks start at 1. So 51 rows are
        // the header plus a first page of 50, and 59 rows are the header plus 58 tracks.
        assertEquals("nightowl.example", text(blog, 0, R.id.url));
        assertEquals("Paper Lanterns", title(blog, 1));
        assertEquals(51, blog.adapter.getItemCount());
        scrollForMore(blog, 59);

        // Tapping the header's url starts another activity, which Robolectric records instead of
        // launching. The intent's data adds the scheme to the host shown in the header.
        row(blog, 0).findViewById(R.id.url).performClick();
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://nightowl.example", site.getDataString());
    }

    @Test
    public void genresAreGroupedAsBasicsAndEverythingAndAGenrePagesOnScroll() throws Exception {
        start(false);
        activity.navigateToItem(R.id.navigation_genres);

        MediaBrowserFragment genres = list("http://genres");
        // Positions 0 and 4 are headers, so the basics group holds the three genres at positions 1
        // to 3.
        assertEquals(activity.getString(R.string.basics), title(genres, 0));
        assertEquals("Electronic", text(genres, 1, R.id.title));
        assertEquals(activity.getString(R.string.everything), title(genres, 4));
        row(genres, 1).performClick();

        // The genre opens in latest mode; 60 rows after scrolling are 50 plus 10 from the second
        // page.
        MediaBrowserFragment electronic = list("http://playlist?key=PlaylistGenre&section=electronic&mode=latest");
        assertEquals(50, electronic.adapter.getItemCount());
        scrollForMore(electronic, 60);
    }

    @Test
    public void countriesGroupTheirBlogsAndMoreBlogsOpensACountryThatPagesOnScroll() throws Exception {
        start(false);
        activity.navigateToItem(R.id.navigation_blogs);
        list("http://blogs?mode=all");
        // Tab 1 of the blogs page switches to the by-country grouping.
        tabs().mTabBar.getTabAt(1).select();

        MediaBrowserFragment countries = list("http://blogs?mode=bycountry");
        assertEquals("Night Owl Notes", title(countries, 1));
        assertEquals("Porch Session", title(countries, 2));
        assertEquals(activity.getString(R.string.more_blogs_by_country), text(countries, 3, R.id.title));
        // Scans data positions for the first item under the GB section, which is that group's
        // more-blogs footer. The scan has no bound, so such an item must exist.
        int gbFooter = 0;
        while (!countries.adapter.getItem(gbFooter).getMediaId().startsWith("http://blogs?section=GB")) {
            gbFooter++;
        }
        assertEquals(activity.getString(R.string.more_blogs_by_country), title(countries, gbFooter));
        row(countries, gbFooter).performClick();

        MediaBrowserFragment gb = list("http://blogs?section=GB");
        // The country list pages at 50; 57 rows after scrolling are those plus 7.
        assertEquals(50, gb.adapter.getItemCount());
        assertEquals("Basement Tapes Weekly", title(gb, 0));
        scrollForMore(gb, 57);
    }

    /** Long-presses the row and picks the item from the menu that pops up. */
    private static void menu(MediaBrowserFragment list, int position, int item) throws Exception {
        // The long press goes to the row's overlay view. Idling the main looper lets the popup
        // appear before it is searched.
        row(list, position).findViewById(R.id.overlay).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content view is searched for the ListView that holds the menu items.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getItemId() == item) {
                // Clicks every position whose MenuItem id matches, passing that id as the row id;
                // with no match, nothing is clicked.
                menu.performItemClick(null, i, item);
            }
        }
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // Only ViewGroups are descended; for any other view the loop stops at once and null is
        // returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String shown(NumberPicker picker) {
        // getValue is used as an index into the displayed strings, which assumes the picker's
        // minimum is 0.
        return picker.getDisplayedValues()[picker.getValue()];
    }

    @Test
    public void aSetPagesOnScrollAndItsPickersOpenItsRelatedSets() throws Exception {
        start(false);
        open("http://set?tracks=rainy-day");

        // Position 0 is the set's intro and tracks follow from 1. The list grows from 52 to 61
        // rows, 9 of them from the second page.
        MediaBrowserFragment rainy = list("http://set?tracks=rainy-day");
        assertEquals("Songs for a grey afternoon.", text(rainy, 0, R.id.intro_description));
        assertEquals("Rainy Platform", title(rainy, 1));
        assertEquals(52, rainy.adapter.getItemCount());
        scrollForMore(rainy, 61);

        // The set screen's tabbed page is a SetListsFragment, and its first tab is named after the
        // current set.
        SetListsFragment sets = (SetListsFragment) tabs();
        assertEquals("Rainy Day", sets.mTabBar.getTabAt(0).getText().toString());
        RelatedSetsPickerView picker = sets.mRelatedSetsPicker;
        NumberPicker setPicker = picker.findViewById(R.id.set_picker);
        assertEquals("Rainy Day", shown(setPicker));
        // setValue moves the picker without calling its change listener. The touch below makes the
        // picker act on the chosen set, and the list then awaited is that set's.
        setPicker.setValue(1);
        assertEquals("Night Drive", shown(setPicker));
        // obtain(downTime, eventTime, action, x, y, metaState), all zero except the action, gives
        // a minimal touch down.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Paper Lanterns", title(list("http://set?tracks=night-drive"), 1));

        // A weekly set shows the date picker instead of the set picker.
        open("http://set?tracks=popular-week-2024-05-31");
        list("http://set?tracks=popular-week-2024-05-31");
        picker = ((SetListsFragment) tabs()).mRelatedSetsPicker;
        assertEquals(View.VISIBLE, picker.findViewById(R.id.date_picker).getVisibility());
        NumberPicker month = picker.findViewById(R.id.month_picker);
        assertEquals("May", shown(month));
        assertEquals("31", shown((NumberPicker) picker.findViewById(R.id.day_picker)));
        // setValue does not notify, so onValueChange is called by hand with the old and new index.
        // That refills the day picker, whose shown day is checked next.
        month.setValue(0);
        picker.onValueChange(month, 1, 0);
        assertEquals("07", shown((NumberPicker) picker.findViewById(R.id.day_picker)));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Glass Harbour", title(list("http://set?tracks=popular-week-2024-06-07"), 1));
    }

    // Builds a MediaSet whose metadata holds only a title, which is all the picker labels use.
    private static MediaSet set(String id, String title) {
        return new MediaSet(id, new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, title).build());
    }

    @Test
    public void thePickerDismissedOverASingleSetKeepsThatSet() {
        // Built on its own, with no activity or server and null attributes.
        RelatedSetsPickerView picker = new RelatedSetsPickerView(RuntimeEnvironment.getApplication(), null);
        picker.setRelatedSets(Arrays.asList(set("rainy-day", "Rainy Day"), set("night-drive", "Night Drive")),
                RelatedSetsPickerView.PickerMode.SET_PICKER);
        // Index 1 refers to the two-set list; the next call replaces that list with a single set,
        // where index 1 is out of range.
        picker.setActiveSetIndex(1);
        picker.setRelatedSets(Collections.singletonList(set("dawn", "Dawn")), RelatedSetsPickerView.PickerMode.SET_PICKER);
        // Dismissing by touch still yields the lone set's id.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("dawn", picker.getActiveSetId());

        // The same holds in date-picker mode with a single set.
        picker.setRelatedSets(Collections.singletonList(set("week", "Popular Week May 31 2024")),
                RelatedSetsPickerView.PickerMode.DATE_PICKER);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("week", picker.getActiveSetId());
    }

    @Test
    public void aPremiereAlbumShowsItsHeaderAndTracksInOrderAndOrdersFromTheStore() throws Exception {
        start(false);
        open("http://premiere/2024-06-07");

        MediaBrowserFragment album = list("http://premiere/2024-06-07");
        // Position 0 is the album header with title and artist. Positions 1 to 3 are its tracks in
        // album order, giving 4 rows.
        assertEquals("Harbour Lights", text(album, 0, R.id.title));
        assertEquals("Vela North", text(album, 0, R.id.artist));
        assertEquals(4, album.adapter.getItemCount());
        assertEquals("Tide Tables", title(album, 2));
        assertEquals("Fog Horn Lullaby", title(album, 3));

        // The header's button leaves the app; the recorded intent's data carries the album's slug.
        row(album, 0).findViewById(R.id.button).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("harbour-lights"));
    }

    @Test
    public void moreByArtistOpensTheArtistsTracksThatPageOnScroll() throws Exception {
        start(false);
        activity.navigateToItem(R.id.navigation_latest);
        // Opens row 0's menu on the latest list and picks more-by-artist, which shows that
        // artist's tracks.
        menu(list("http://playlist?key=PlaylistLatest&mode=all"), 0, R.id.more_by_artist);

        MediaBrowserFragment artist = list("http://playlist?key=PlaylistArtist");
        // The artist list also pages: 50 rows, then 58 after scrolling. Its last row, at 57, is a
        // catalogue track, not one of the added Take tracks.
        assertEquals(50, artist.adapter.getItemCount());
        assertEquals("Vela North", text(artist, 0, R.id.artist));
        scrollForMore(artist, 58);
        assertEquals("Glass Harbour", title(artist, 57));
    }

    @Test
    public void aRowPlaysOnTapSharesAndRatesFromItsButtonsAndTheListRefreshes() throws Exception {
        start(true);
        activity.navigateToItem(R.id.navigation_latest);
        MediaBrowserFragment all = list("http://playlist?key=PlaylistLatest&mode=all");
        // The activity's media controller reflects the service's queue and current item.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);

        // Tapping row 1 plays it with the whole loaded page as the queue. The wait ends at 50
        // entries, and the current item is that row's id.
        row(all, 1).findViewById(R.id.overlay).performClick();
        waitFor(() -> controller.getQueue() != null && controller.getQueue().size() == 50);
        assertEquals("t2b", controller.getMetadata().getDescription().getMediaId());

        // The share item starts a chooser that wraps a text intent naming the track.
        menu(all, 0, R.id.share_song);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Paper Lanterns"));

        // The rate button hearts row 2 on the server. The favourites' first page of 50 is fetched
        // without cache until it lists that track's id.
        row(all, 2).findViewById(R.id.rate).performClick();
        ApiSession favorites = ApiClient.apiBaseUrl().toBuilder().appendSegment("me/favorites").build();
        waitFor(() -> {
            try {
                // A failed fetch becomes an AssertionError, so the test stops instead of polling
                // on.
                return ApiClient.getInstance().fetchArrayPageNoCache(favorites, 50, 1).toString().contains("t3c");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Loads the second page first, so the refresh visibly drops the list back to its first
        // page of 50.
        scrollForMore(all, 67);
        all.onRefresh();
        waitFor(() -> all.adapter.getItemCount() == 50 && !all.mSwipeListContainer.isRefreshing());
    }

    private int background(MediaBrowserFragment list, int position) throws Exception {
        // The overlay's background is a ColorDrawable whose colour marks the row's state; the cast
        // fails for any other drawable.
        return ((ColorDrawable) row(list, position).findViewById(R.id.overlay).getBackground()).getColor();
    }

    @Test
    public void theFeedHighlightsItsFreshRowsAndClearsTheUnreadCount() throws Exception {
        start(true, 2);
        activity.navigateToItem(R.id.navigation_feed);

        MediaBrowserFragment feed = list("http://playlist?key=PlaylistFeed&mode=all");
        // With 2 unread, rows 0 and 1 are highlighted in two different shades and row 2 stays
        // white. Opening the feed resets the stored count to 0.
        assertEquals(activity.getColor(R.color.light_active_list_item), background(feed, 0));
        assertEquals(activity.getColor(R.color.active_list_item), background(feed, 1));
        assertEquals(activity.getColor(android.R.color.white), background(feed, 2));
        assertEquals(0, AppSettings.getInstance().getUnreadFeedCount());
    }

    @Test
    public void resetUserOverHistoryAndLatestSignsOutAndLoadsTheListsAgain() throws Exception {
        start(true);
        // Puts one track into the server-side history before the screen opens; the response is
        // closed at once.
        ApiClient.getInstance().addToHistory("t1a", "40", "0").execute().close();
        activity.navigateToItem(R.id.navigation_history);
        MediaBrowserFragment history = list("http://playlist?key=PlaylistHistory");
        assertEquals("Paper Lanterns", text(history, 0, R.id.title));

        // The list is loaded again, and a signed-out user has no history.
        controller.newIntent(new Intent("com.zenvitra.android.RESET_USER"));
        // The reset reloads the open history list. Signed out it is empty, so the wait ends when
        // the empty-list text shows.
        waitFor(() -> history.mEmptyListText.isShown());
        assertEquals(0, history.adapter.getItemCount());
        assertFalse(AppSettings.getInstance().isLoggedIn());

        activity.navigateToItem(R.id.navigation_latest);
        MediaBrowserFragment latest = list("http://playlist?key=PlaylistLatest&mode=all");
        // The current adapter is kept so the wait below can tell that the reset replaced it.
        MediaBrowseAdapter before = latest.adapter;
        controller.newIntent(new Intent("com.zenvitra.android.RESET_USER"));
        // After the reset, latest still refills to a first page of 50 with the same first row.
        waitFor(() -> latest.adapter != before && latest.adapter.getItemCount() == 50);
        assertEquals("Paper Lanterns", text(latest, 0, R.id.title));
    }
}
