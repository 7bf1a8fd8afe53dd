package com.zenvitra.android.ui.fragment;

import static com.zenvitra.android.ui.fragment.FavoritesJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.SignedInScreen.until;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.media.MediaLibrary;
import app.playback2.ApiClient;
import app.playback2.AppSettings;
import app.playback2.UriRouter;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.BlogMediaBrowseAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import testutil.ShadowTransportControls;
import testutil.SignedInScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTransportControls.class)
public class FollowJobsTest {
    private static final String FOLLOW = RuntimeEnvironment.getApplication().getString(R.string.follow);
    private static final String UNFOLLOW = RuntimeEnvironment.getApplication().getString(R.string.unfollow);
    private SignedInScreen screen;

    @Before
    public void start() throws Exception {
        screen = new SignedInScreen("mira", "harbour1");
    }

    @After
    public void stop() {
        screen.stop();
    }

    static String api(String path) {
        try {
            String url = ApiClient.apiBaseUrl().toBuilder().appendSegment(path).build().toString();
            return ApiClient.getInstance().fetchArrayNoCache(UriRouter.parseUri(url), 0, 1).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean blogFollowed(String id) {
        try {
            JSONObject blog = ApiClient.getInstance().fetchObject(ApiClient.apiBaseUrl().toBuilder().appendSegment("blogs/" + id).build(), false);
            return blog.getBoolean("is_favorite");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private View blogHeader() {
        BlogFragment blog = screen.fragment(BlogFragment.class, null);
        for (int i = 0; blog != null && i < blog.mMediaList.getChildCount(); i++) {
            View child = blog.mMediaList.getChildAt(i);
            if (blog.mMediaList.getChildViewHolder(child) instanceof BlogMediaBrowseAdapter.BlogHeaderViewHolder) {
                return child.findViewById(R.id.toggle_follow);
            }
        }
        return null;
    }

    @Test
    public void aBlogIsFollowedAndUnfollowedFromItsPage() {
        screen.open(UriRouter.buildBlogUri("102").toString());
        until(() -> blogHeader() != null && FOLLOW.equals(((TextView) blogHeader()).getText().toString()));

        blogHeader().performClick();
        until(() -> blogFollowed("102"));
        until(() -> UNFOLLOW.equals(((TextView) blogHeader()).getText().toString()));

        blogHeader().performClick();
        until(() -> !blogFollowed("102"));
        until(() -> FOLLOW.equals(((TextView) blogHeader()).getText().toString()));
    }

    @Test
    public void aBlogIsFollowedFromTheBlogSearch() {
        screen.open(UriRouter.favoritesPlaylistUri.toString());
        String porch = UriRouter.buildBlogUri("102").toString();
        screen.show(UriRouter.createBrowserFragment(UriRouter.blogSearchUri("Porch")), "media_browse_container");
        until(() -> FOLLOW.equals(text(FavoritesJobsTest.row(screen, porch), R.id.button)));

        FavoritesJobsTest.row(screen, porch).findViewById(R.id.button).performClick();
        until(() -> blogFollowed("102"));
        assertEquals(UNFOLLOW, text(FavoritesJobsTest.row(screen, porch), R.id.button));
    }

    @Test
    public void anArtistIsFollowedAndUnfollowedFromTheTrackSearch() {
        screen.open(UriRouter.favoritesPlaylistUri.toString());
        SearchTrackListFragment artist = screen.show((SearchTrackListFragment) UriRouter.createBrowserFragment(
                UriRouter.searchTracksUri.toBuilder().addQueryParam("term", "Vela North").addQueryParam("mode", "newest_tracks").build()),
                "media_browse_container");
        until(() -> artist.mArtistHeader.getVisibility() == View.VISIBLE);
        assertEquals("Vela North", artist.mArtistTitle.getText().toString());
        assertEquals(FOLLOW, artist.mToggleFollowButton.getText().toString());

        artist.mToggleFollowButton.performClick();
        assertEquals(UNFOLLOW, artist.mToggleFollowButton.getText().toString());
        until(() -> api("artists/Vela North/tracks").contains("\"followed_artist\":1"));

        artist.mToggleFollowButton.performClick();
        until(() -> api("artists/Vela North/tracks").contains("\"followed_artist\":0"));
        assertEquals(FOLLOW, artist.mToggleFollowButton.getText().toString());
    }

    @Test
    public void aUserIsFollowedFromThePeopleSearchAndUnfollowedFromTheirPage() {
        screen.open(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "ana"));
        UserSearchFragment search = screen.show((UserSearchFragment) UriRouter.createBrowserFragment(UriRouter.peopleSearchUri("ana")), "friends_container");
        until(() -> search.mUserList.getChildCount() == 1);
        View row = search.mUserList.getChildAt(0);
        assertEquals("Ana Sol", text(row, R.id.title));
        assertEquals(FOLLOW, text(row, R.id.toggle_follow));

        row.findViewById(R.id.toggle_follow).performClick();
        until(() -> api("me/friends").contains("ana_s"));
        assertEquals(UNFOLLOW, text(search.mUserList.getChildAt(0), R.id.toggle_follow));

        search.mUserList.getChildAt(0).performClick();
        until(() -> screen.fragment(UserFragment.class, null) != null
                && "ana_s".equals(screen.fragment(UserFragment.class, null).mUserTitle.getText().toString()));
        UserFragment page = screen.fragment(UserFragment.class, null);
        assertEquals(UNFOLLOW, page.mToggleFollowButton.getText().toString());
        page.mToggleFollowButton.performClick();
        until(() -> !api("me/friends").contains("ana_s"));
        assertEquals(FOLLOW, page.mToggleFollowButton.getText().toString());
    }

    @Test
    public void aFollowTheServerRefusesIsTakenBack() {
        screen.open(UriRouter.favoritesPlaylistUri.toString());
        String porch = UriRouter.buildBlogUri("102").toString();
        screen.show(UriRouter.createBrowserFragment(UriRouter.blogSearchUri("Porch")), "media_browse_container");
        until(() -> FOLLOW.equals(text(FavoritesJobsTest.row(screen, porch), R.id.button)));
        AppSettings.getInstance().setAuthToken("expired");

        FavoritesJobsTest.row(screen, porch).findViewById(R.id.button).performClick();
        assertTrue(MediaLibrary.getInstance().isHearted(porch));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unknown_error_occurred), ShadowToast.getTextOfLatestToast());
        until(() -> FOLLOW.equals(text(FavoritesJobsTest.row(screen, porch), R.id.button)));
        assertFalse(MediaLibrary.getInstance().isHearted(porch));
    }
}
