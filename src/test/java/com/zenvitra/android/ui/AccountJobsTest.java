/*
 * Checks that drawer sections needing an account send a signed-out user to the login screen, and
 * that signing in there brings up the section itself. One server runs for the whole class. Each
 * test launches the player at settings, picks the section, fills and submits the login form, and
 * waits until AppSettings reports the user signed in.
 */
package com.zenvitra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.PlayerScreen.waitFor;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import apiserver.ApiServer;
import app.playback2.AppSettings;
import app.playback2.PlayQueue;
import app.playback2.UriRouter;
import app.ui.MusicSourceCallbacks;

import com.zenvitra.android.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.PlayerScreen;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlayerScreen.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PlayerScreen.stopServer(server);
    }

    /**
     * Runs pending main-thread work first, so fragment transactions from the last action are
     * committed before the container is read.
     */
    private static Fragment shown(MusicPlayerActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Opens the drawer item as a signed-out user, expects the login screen, signs in there and
     * returns the screen shown then.
     */
    private static Fragment openSigningIn(int navigationItemId) throws Exception {
        // Starts on the settings section. The login screen checked below must then come from
        // picking the item.
        MusicPlayerActivity activity = PlayerScreen.launch(R.id.navigation_settings).get();
        activity.navigateToItem(navigationItemId);
        Fragment login = shown(activity);
        // The login screen is recognised by its fragment tag, not its class.
        assertEquals("authentication_container", login.getTag());

        View form = login.getView();
        ((TextView) form.findViewById(R.id.login_username)).setText("mira");
        ((TextView) form.findViewById(R.id.login_password)).setText("harbour1");
        // Clicking the real button sends the form's own sign-in call to the server. The wait
        // covers the reply arriving from OkHttp's threads.
        form.findViewById(R.id.login_button).performClick();
        waitFor(() -> AppSettings.getInstance().isLoggedIn());
        // Idles again, so the fragment that replaces the login screen is the one returned.
        return shown(activity);
    }

    @Test
    public void theFeedAsksASignedOutUserToSignInAndThenShowsTheirFeed() throws Exception {
        Fragment feed = openSigningIn(R.id.navigation_feed);
        assertEquals("media_browse_container", feed.getTag());
        // After sign-in, the browse screen holds the feed playlist's media id.
        assertEquals(UriRouter.feedPlaylistUri.toString(), ((MusicSourceCallbacks) feed).getMediaId());
        RecyclerView list = feed.getView().findViewById(R.id.list_view);
        // The feed's items come from the server, so the list is polled until it has any.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void friendsAskASignedOutUserToSignInAndThenListTheirFriends() throws Exception {
        Fragment friends = openSigningIn(R.id.navigation_friends);
        assertEquals("friends_container", friends.getTag());
        // A friend id the server returns turning up in PlayQueue's item lookup shows that the
        // friends list has loaded.
        waitFor(() -> PlayQueue.getInstance().findItemById("tobi") != null);
    }
}
