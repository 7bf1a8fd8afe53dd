/*
 * Checks the feed's unread badge against the local API. The signed-in screen shows the server's
 * unread count in the drawer badge at start. Opening the feed section empties the badge, zeroes
 * the stored count and makes the server report zero. A new SignedInScreen is built before each
 * test and stopped after it, so each test begins signed in.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testutil.SignedInScreen.api;
import static testutil.PlayerScreen.waitFor;

import android.widget.TextView;

import app.playback2.AppSettings;
import app.playback2.UriRouter;

import com.google.android.material.navigation.NavigationView;
import com.zenvitra.android.R;
import com.zenvitra.android.ui.MusicPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.SignedInScreen;

@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {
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
    public void theUnreadCountIsReadOnStartAndClearedWhenTheFeedOpens() throws Exception {
        // The server must hold unread items for the clearing to mean anything, so the test fails
        // fast on a zero count.
        String unread = api("me/feed/unread");
        assertTrue(Long.parseLong(unread) > 0);
        MusicPlayerActivity activity = screen.open(UriRouter.favoritesPlaylistUri.toString());
        TextView badge = (TextView) ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.navigation_feed).getActionView();
        // The badge is filled asynchronously, so it is polled until its text equals the server's
        // count string exactly.
        waitFor(() -> unread.equals(badge.getText().toString()));

        activity.navigateToItem(R.id.navigation_feed);
        waitFor(() -> screen.fragment(FreshItemsFragment.class) != null && badge.getText().length() == 0);
        assertEquals(0, AppSettings.getInstance().getUnreadFeedCount());
        // The server-side count is polled as well, because the clearing reaches the server over
        // the network.
        waitFor(() -> "0".equals(api("me/feed/unread")));
    }
}
