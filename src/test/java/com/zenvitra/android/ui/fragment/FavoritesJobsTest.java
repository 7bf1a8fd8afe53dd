/*
 * Checks the signed-in work around favourites. It covers hearting a track from its row's rate
 * button and moving a favourite to a numbered list by swiping its row. It also covers fetching and
 * renaming the list names and falling back when the fetch fails. Each test gets a fresh
 * SignedInScreen for its fragments and uses api to read back server state. row() and text() find
 * rows on screen by media id and are shared with FollowJobsTest. Checks poll with waitFor, because
 * server calls and list updates finish on later looper turns.
 */
package com.zenvitra.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.SignedInScreen.api;
import static testutil.PlayerScreen.waitFor;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.browse.LoadCallback;
import app.media.MediaLibrary;
import app.playback2.AppSettings;
import app.playback2.UriRouter;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.adapter.SwipeCallback;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testutil.SessionService;
import testutil.SignedInScreen;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionService.Session.class, SessionService.Controls.class})
public class FavoritesJobsTest {
    // Replaced before each test and stopped after it.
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
     * The row showing this track in any list on the screen, or null.
     */
    static View row(SignedInScreen screen, String mediaId) {
        // Searches every MediaBrowserFragment, but only rows attached to its RecyclerView, so a
        // row scrolled out of view is not found.
        for (MediaBrowserFragment list : screen.fragments(MediaBrowserFragment.class)) {
            for (int i = 0; i < list.mMediaList.getChildCount(); i++) {
                View child = list.mMediaList.getChildAt(i);
                // toDataPosition gives a negative value for rows with no data item, such as ad
                // rows; those rows are skipped.
                int position = list.mediaLoader.toDataPosition(list.mMediaList.getChildAdapterPosition(child));
                MediaBrowserCompat.MediaItem item = position >= 0 ? list.adapter.getItem(position) : null;
                if (item != null && mediaId.equals(item.getMediaId())) {
                    return child;
                }
            }
        }
        return null;
    }

    static String text(View view, int id) {
        // A null view gives null, so polling lambdas can ask before the row exists without
        // throwing.
        return view == null ? null : ((TextView) view.findViewById(id)).getText().toString();
    }

    private static long cached(String mediaId, String key) {
        // Reads the library's cached metadata for the track; MediaMetadataCompat.getLong gives 0
        // for an absent key, which the unheart check relies on.
        return MediaLibrary.getInstance().getTrackEntry(mediaId).metadata.getLong(key);
    }

    @Test
    public void theRateButtonOfARowHeartsATrackAndTakesTheHeartBack() throws Exception {
        screen.open(UriRouter.latestPlaylistUri.toString());
        waitFor(() -> row(screen, "t2b") != null);
        // The heart count before any tap is the baseline. The first tap shows count + 1, and the
        // second returns to count.
        long count = cached("t2b", "com.zenvitra.android.HEART_COUNT");

        row(screen, "t2b").findViewById(R.id.rate).performClick();
        // Waits first for the server's favourites to list the id, then separately for the row's
        // count, which is redrawn later.
        waitFor(() -> api("me/favorites").contains("\"t2b\""));
        waitFor(() -> String.valueOf(count + 1).equals(text(row(screen, "t2b"), R.id.rate_count)));
        assertTrue(cached("t2b", "com.zenvitra.android.HEART_RATING") > 0);

        row(screen, "t2b").findViewById(R.id.rate).performClick();
        waitFor(() -> !api("me/favorites").contains("\"t2b\""));
        waitFor(() -> String.valueOf(count).equals(text(row(screen, "t2b"), R.id.rate_count)));
        assertEquals(0, cached("t2b", "com.zenvitra.android.HEART_RATING"));
    }

    @Test
    public void aSwipedFavoriteMovesToTheListPicked() throws Exception {
        screen.open(UriRouter.favoritesPlaylistUri.toString());
        waitFor(() -> row(screen, "t8h") != null);
        View row = row(screen, "t8h");
        // The row's parent RecyclerView shows which grid fragment holds it; the loop keeps the
        // last fragment whose list matches.
        MediaGridFragment list = null;
        for (MediaGridFragment f : screen.fragments(MediaGridFragment.class)) {
            list = f.mMediaList == row.getParent() ? f : list;
        }

        // Calls the swipe handler directly with a left swipe on the row's view holder. This
        // reveals that row's list buttons, and the adapter must be a LoadCallback for the cast.
        new SwipeCallback((LoadCallback) list.adapter).onSwiped(list.mMediaList.getChildViewHolder(row), ItemTouchHelper.LEFT);
        // The row is looked up again after the swipe, then its favorite_2 button is tapped.
        row(screen, "t8h").findViewById(R.id.favorite_2).performClick();

        waitFor(() -> api("me/playlists/2").contains("\"t8h\""));
        // The cached list id follows the move to 2.
        assertEquals(2, cached("t8h", "com.zenvitra.android.FAVORITE_LIST_ID"));
        // The light colour of list 2 is what the row's favourite marker should turn to.
        int listColor = list.getResources().getColor(R.color.playlist_2_light);
        waitFor(() -> row(screen, "t8h") != null
                && ((ColorDrawable) row(screen, "t8h").findViewById(R.id.favorite_marker).getBackground()).getColor() == listColor);
    }

    @Test
    public void theListNamesAreFetchedAndALongPressRenamesOneAndTheNamesAreKept() throws Exception {
        screen.open(UriRouter.favoritesPlaylistUri.toString());
        // Tab 2 reads Evening only once the names arrive from the server, so this waits for that
        // fetch.
        waitFor(() -> screen.fragment(FavoriteTabsFragment.class) != null
                && "Evening".equals(String.valueOf(screen.fragment(FavoriteTabsFragment.class).mTabBar.getTabAt(2).getText())));
        FavoriteTabsFragment tabs = screen.fragment(FavoriteTabsFragment.class);

        ((View) tabs.mTabBar.getTabAt(2).view).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_text1);
        assertEquals("Evening", name.getText().toString());
        // The trailing space is dropped: both the tab and the server's list read Gym.
        name.setText("Gym ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitFor(() -> "Gym".equals(String.valueOf(tabs.mTabBar.getTabAt(2).getText())));
        // Tab 2 holds the server's second name, so tab i shows name i - 1.
        waitFor(() -> api("me/playlists").equals("[\"Morning\",\"Gym\",\"Keepers\"]"));
        Bundle saved = new Bundle();
        // Saving state stores the names as a list under the TAB_TITLES key.
        tabs.onSaveInstanceState(saved);
        assertEquals(new ArrayList<>(Arrays.asList("Morning", "Gym", "Keepers")), saved.getSerializable("com.zenvitra.android.TAB_TITLES"));
    }

    @Test
    public void theListNamesFallBackToTheBuiltInOnesWhenTheServerRefuses() throws Exception {
        // An expired token makes the name fetch fail, so tab 3 keeps the built-in favorites_3
        // string.
        AppSettings.getInstance().setAuthToken("expired");
        screen.open(UriRouter.favoritesPlaylistUri.toString());
        String builtIn = RuntimeEnvironment.getApplication().getString(R.string.favorites_3);
        waitFor(() -> screen.fragment(FavoriteTabsFragment.class) != null
                && builtIn.equals(String.valueOf(screen.fragment(FavoriteTabsFragment.class).mTabBar.getTabAt(3).getText())));
    }
}
