/*
 * Checks following and unfollowing from each place that offers it: a blog's page, blog search
 * rows, the artist header of a track search, people search rows and a user's page. A refused
 * follow that is taken back is checked as well. Each test opens a screen on a fresh SignedInScreen
 * and may place a search fragment in a container by tag with show(). It taps the toggle and waits
 * for both the server state read through api and the button text. Row lookups reuse
 * FavoritesJobsTest's row() and text(). The label flips before the server answers, and a refused
 * call puts it back with an error toast.
 */
package com.zenvitra.android.ui.fragment;

import static com.zenvitra.android.ui.fragment.FavoritesJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.SignedInScreen.api;
import static testutil.PlayerScreen.waitFor;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.media.MediaLibrary;
import app.playback2.AppSettings;
import app.playback2.UriRouter;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.BlogMediaBrowseAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.SignedInScreen;

@RunWith(RobolectricTestRunner.class)
public class FollowJobsTest {
    /**
     * Labels read once from resources and compared with the toggle text throughout.
     */
    private static final String FOLLOW = RuntimeEnvironment.getApplication().getString(R.string.follow);
    private static final String UNFOLLOW = RuntimeEnvironment.getApplication().getString(R.string.unfollow);
    private SignedInScreen screen;

    @Before
    public void start() throws Exception {
        screen = new SignedInScreen("mira", "harbour1");
    }

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    /**
     * Returns the follow toggle in the blog header row of the shown BlogFragment. It gives null
     * when there is no such fragment or the header row is not attached, so it can be polled.
     */
    private View blogHeader() {
        BlogFragment blog = screen.fragment(BlogFragment.class);
        for (int i = 0; blog != null && i < blog.mMediaList.getChildCount(); i++) {
            View child = blog.mMediaList.getChildAt(i);
            if (blog.mMediaList.getChildViewHolder(child) instanceof BlogMediaBrowseAdapter.BlogHeaderViewHolder) {
                return child.findViewById(R.id.toggle_follow);
            }
        }
        return null;
    }

    @Test
    public void aBlogIsFollowedAndUnfollowedFromItsPage() throws Exception {
        screen.open(UriRouter.buildBlogUri("102").toString());
        // Waits for the header to load with the not-followed label before the first tap.
        waitFor(() -> blogHeader() != null && FOLLOW.equals(((TextView) blogHeader()).getText().toString()));

        blogHeader().performClick();
        // The server's blog record shows is_favorite flipped first; the label follows.
        waitFor(() -> api("blogs/102").contains("\"is_favorite\":true"));
        waitFor(() -> UNFOLLOW.equals(((TextView) blogHeader()).getText().toString()));

        blogHeader().performClick();
        waitFor(() -> api("blogs/102").contains("\"is_favorite\":false"));
        waitFor(() -> FOLLOW.equals(((TextView) blogHeader()).getText().toString()));
    }

    @Test
    public void aBlogIsFollowedFromTheBlogSearch() throws Exception {
        screen.open(UriRouter.favoritesPlaylistUri.toString());
        String porch = UriRouter.buildBlogUri("102").toString();
        // The blog search is shown in the browse container over the favourites screen, and its
        // rows are keyed by each blog's URI.
        screen.show(UriRouter.createBrowserFragment(UriRouter.blogSearchUri("Porch")), "media_browse_container");
        waitFor(() -> FOLLOW.equals(text(FavoritesJobsTest.row(screen, porch), R.id.button)));

        FavoritesJobsTest.row(screen, porch).findViewById(R.id.button).performClick();
        waitFor(() -> api("blogs/102").contains("\"is_favorite\":true"));
        waitFor(() -> UNFOLLOW.equals(text(FavoritesJobsTest.row(screen, porch), R.id.button)));
    }

    @Test
    public void anArtistIsFollowedAndUnfollowedFromTheTrackSearch() throws Exception {
        screen.open(UriRouter.favoritesPlaylistUri.toString());
        SearchTrackListFragment artist = screen.show((SearchTrackListFragment) UriRouter.createBrowserFragment(
                UriRouter.searchTracksUri.toBuilder().addQueryParam("term", "Vela North").addQueryParam("mode", "newest_tracks").build()),
                "media_browse_container");
        // The header is hidden until the search result makes it visible.
        waitFor(() -> artist.mArtistHeader.getVisibility() == View.VISIBLE);
        assertEquals("Vela North", artist.mArtistTitle.getText().toString());
        assertEquals(FOLLOW, artist.mToggleFollowButton.getText().toString());

        artist.mToggleFollowButton.performClick();
        // The label changes at once, before the server confirms the follow.
        assertEquals(UNFOLLOW, artist.mToggleFollowButton.getText().toString());
        // The artist's tracks reply carries followed_artist as 1 when followed and 0 when not.
        waitFor(() -> api("artists/Vela%20North/tracks").contains("\"followed_artist\":1"));

        // A second tap comes a frame later: the button takes taps again once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        artist.mToggleFollowButton.performClick();
        waitFor(() -> api("artists/Vela%20North/tracks").contains("\"followed_artist\":0"));
        assertEquals(FOLLOW, artist.mToggleFollowButton.getText().toString());
    }

    @Test
    public void aUserIsFollowedFromThePeopleSearchAndUnfollowedFromTheirPage() throws Exception {
        // The screen opens through a search intent, and the people search is then shown in the
        // friends container.
        screen.open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ana"));
        UserSearchFragment search = screen.show((UserSearchFragment) UriRouter.createBrowserFragment(UriRouter.peopleSearchUri("ana")), "friends_container");
        // A single child row means the query matched one user.
        waitFor(() -> search.mUserList.getChildCount() == 1);
        View row = search.mUserList.getChildAt(0);
        assertEquals("Ana Sol", text(row, R.id.title));
        assertEquals(FOLLOW, text(row, R.id.toggle_follow));

        row.findViewById(R.id.toggle_follow).performClick();
        // Once followed, the user's handle appears in the friend list.
        waitFor(() -> api("me/friends").contains("ana_s"));
        waitFor(() -> UNFOLLOW.equals(text(search.mUserList.getChildAt(0), R.id.toggle_follow)));

        // Tapping the row opens the user's page; the wait checks that its title shows the handle.
        search.mUserList.getChildAt(0).performClick();
        waitFor(() -> screen.fragment(UserFragment.class) != null
                && "ana_s".equals(screen.fragment(UserFragment.class).mUserTitle.getText().toString()));
        UserFragment page = screen.fragment(UserFragment.class);
        assertEquals(UNFOLLOW, page.mToggleFollowButton.getText().toString());
        // As in the artist test, the looper runs before the tap so the toggle accepts it.
        shadowOf(Looper.getMainLooper()).idle();
        page.mToggleFollowButton.performClick();
        waitFor(() -> !api("me/friends").contains("ana_s"));
        assertEquals(FOLLOW, page.mToggleFollowButton.getText().toString());
    }

    @Test
    public void aFollowTheServerRefusesIsTakenBack() throws Exception {
        screen.open(UriRouter.favoritesPlaylistUri.toString());
        String porch = UriRouter.buildBlogUri("102").toString();
        screen.show(UriRouter.createBrowserFragment(UriRouter.blogSearchUri("Porch")), "media_browse_container");
        waitFor(() -> FOLLOW.equals(text(FavoritesJobsTest.row(screen, porch), R.id.button)));
        // The token expires after the row has loaded, so the follow call is refused.
        AppSettings.getInstance().setAuthToken("expired");

        FavoritesJobsTest.row(screen, porch).findViewById(R.id.button).performClick();
        // The library marks the blog followed at once, before the server replies.
        assertTrue(MediaLibrary.getInstance().isHearted(porch));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_error_occurred), ShadowToast.getTextOfLatestToast());
        // After the failure toast, both the label and the library's state go back to not followed.
        waitFor(() -> FOLLOW.equals(text(FavoritesJobsTest.row(screen, porch), R.id.button)));
        assertFalse(MediaLibrary.getInstance().isHearted(porch));
    }
}
