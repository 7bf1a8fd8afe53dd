/*
 * Robolectric tests that drive the signed-in app, as user mira, through its friends features: the
 * friends list opened by a deep-link intent, a friend's page of loved tracks, the users who loved
 * one track, and a people search whose request cannot connect. Each test gets a fresh
 * SignedInScreen and stops it afterwards. Each test polls with waitFor until the fragment and its
 * rows appear before asserting, because the lists fill in after the open call returns.
 */
package com.zenvitra.android.ui.fragment;

import static com.zenvitra.android.ui.fragment.FavoritesJobsTest.row;
import static com.zenvitra.android.ui.fragment.FavoritesJobsTest.text;
import static com.zenvitra.android.musicplayer.service.PlayReportingJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static testutil.PlayerScreen.waitFor;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import app.playback2.PlayQueue;
import app.playback2.UriRouter;

import com.zenvitra.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import testutil.SignedInScreen;

@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {
    private SignedInScreen screen;

    @Before
    public void start() throws Exception {
        screen = new SignedInScreen("mira", "harbour1");
    }

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    @Test
    public void aFriendFromTheFriendsListOpensTheirPageWithTheTracksTheyLoved() throws Exception {
        screen.open(new Intent("com.zenvitra.android.OPEN_HTTP_DEEP_LINK").putExtra("subsection", "people"));
        waitFor(() -> screen.fragment(UserListFragment.class) != null
                && screen.fragment(UserListFragment.class).mUserList.getChildCount() == 1);
        View tobi = screen.fragment(UserListFragment.class).mUserList.getChildAt(0);
        assertEquals("Tobias Rain", text(tobi, R.id.title));
        // The friends list also fills the shared PlayQueue, so its first item is the same friend,
        // matched by username rather than display name.
        assertEquals("tobi", PlayQueue.getInstance().getItems().get(0).getUsername());

        tobi.performClick();
        // Waiting for the t9i row, not just the fragment, makes sure the friend's loved tracks
        // have loaded before the count and rows are checked.
        waitFor(() -> screen.fragment(UserFragment.class) != null && row(screen, "t9i") != null);
        UserFragment page = screen.fragment(UserFragment.class);
        // The page is keyed by the friend's playlist URI from UriRouter, and the loved count of
        // three matches the three rows t9i, t3c and t5e.
        assertEquals(UriRouter.friendPlaylistFor("tobi").toString(), page.getMediaId());
        assertEquals("tobi", page.mUserTitle.getText().toString());
        assertEquals(page.getString(R.string.tracks_loved, 3L), page.mUserFavoriteCount.getText().toString());
        assertNotNull(row(screen, "t3c"));
        assertNotNull(row(screen, "t5e"));
    }

    @Test
    public void aTracksPageListsWhoLovedItLatestFirst() throws Exception {
        screen.open(UriRouter.trackUsersUri("t12l").toString());
        waitFor(() -> screen.fragment(TrackUsersFragment.class) != null
                && screen.fragment(TrackUsersFragment.class).mUserList.getChildCount() == 2);
        TrackUsersFragment users = screen.fragment(TrackUsersFragment.class);
        assertEquals("Ana Sol", text(users.mUserList.getChildAt(0), R.id.title));
        assertEquals("Mira Holt", text(users.mUserList.getChildAt(1), R.id.title));

        // The empty page after them leaves them listed, and a refresh pages from the start again.
        settle();
        assertFalse(users.mEmptyListText.isShown());
        users.onRefresh();
        settle();
        // currentPage is private to the scroll listener, so reflection reads it; a value of 1
        // shows the refresh reset paging rather than carrying on past the empty page.
        assertEquals(1, (int) ReflectionHelpers.getField(users.scrollListener, "currentPage"));
    }

    @Test
    public void theFriendsStayListedWhenTheNextPageIsEmpty() throws Exception {
        screen.open(new Intent("com.zenvitra.android.OPEN_HTTP_DEEP_LINK").putExtra("subsection", "people"));
        waitFor(() -> screen.fragment(UserListFragment.class) != null
                && screen.fragment(UserListFragment.class).mUserList.getChildCount() == 1);
        settle();
        // As with a track's lovers, once settle lets the following page load end empty, the one
        // friend stays listed and the empty text stays hidden.
        assertFalse(screen.fragment(UserListFragment.class).mEmptyListText.isShown());
    }

    @Test
    public void aPeopleSearchThatFailsStopsItsProgressAndSaysSo() throws Exception {
        screen.open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ana"));
        // The current API address is kept so the finally block can put it back for later tests.
        String api = System.getProperty("zenvitra.api.url");
        // Nothing listens on port 1, so the search fails as it does with no connection.
        System.setProperty("zenvitra.api.url", "http://127.0.0.1:1/api");
        try {
            // The fragment is created only after the address change, so its search goes to the
            // unreachable port; it is shown in the friends container of the screen opened above.
            UserSearchFragment search = screen.show((UserSearchFragment) UriRouter.createBrowserFragment(UriRouter.peopleSearchUri("ana")), "friends_container");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_error_occurred), ShadowToast.getTextOfLatestToast());
            assertFalse(search.mProgressBar.isShown());
        } finally {
            System.setProperty("zenvitra.api.url", api);
        }
    }
}
