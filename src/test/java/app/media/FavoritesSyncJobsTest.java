/*
 * Runs the favorites sync against a signed-in test screen and checks the hearts and list ids
 * stored on cached tracks. Each test starts a new SignedInScreen and stops it afterwards. The
 * helpers load the Latest list's first page or run a sync, each blocking through waitFor until its
 * callback has fired. Track values are read back from the media library's cached metadata. The
 * cases cover a sync before and after sign-in, server hearts replacing cached ones on reload, and
 * a failed refresh.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.PlayerScreen.waitFor;

import app.playback2.ApiClient;
import app.playback2.UriRouter;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.SignedInScreen;

@RunWith(RobolectricTestRunner.class)
public class FavoritesSyncJobsTest {
    private SignedInScreen screen;

    @Before
    public void start() throws Exception {
        screen = new SignedInScreen(null, null);
    }

    @After
    public void stop() throws Exception {
        screen.stop();
    }

    private static long cached(String mediaId, String key) {
        // Reads a long from the track's metadata under a fixed prefix plus key; the tests treat 0
        // as not hearted or on no list.
        return MediaLibrary.getInstance().getTrackEntry(mediaId).metadata.getLong("com.zenvitra.android." + key);
    }

    /** Loads the Latest list's first page and waits for it. */
    private static void loadLatest() throws Exception {
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        MediaLibrary.getInstance().loadFirstPage(UriRouter.latestPlaylistUri.toBuilder().addQueryParam("mode", "all").build().toString(), loaded::set);
        // The callback's Boolean is stored, and waitFor polls until it is non-null, whatever its
        // value.
        waitFor(() -> loaded.get() != null);
    }

    /** Syncs the favorites as after a login; true when the sync succeeded. */
    private static boolean sync() throws Exception {
        AtomicReference<Boolean> synced = new AtomicReference<>();
        MediaLibrary.getInstance().sync(synced::set);
        waitFor(() -> synced.get() != null);
        return synced.get();
    }

    @Test
    public void aSyncMarksEveryCachedTrackWithTheUsersHeartsAndListsAndNeedsASignedInUser() throws Exception {
        loadLatest();
        // Without a signed-in user the sync fails and the loaded track stays unhearted.
        assertFalse(sync());
        assertEquals(0, cached("t1a", "HEART_RATING"));

        SignedInScreen.signIn("mira", "harbour1");

        assertTrue(sync());
        // After sign-in, tracks on the user's lists are marked: t1a and t8h are hearted, with t1a
        // on list 1 and t8h on none, t12l is on list 2, and t2b stays unmarked.
        assertTrue(cached("t1a", "HEART_RATING") > 0);
        assertEquals(1, cached("t1a", "FAVORITE_LIST_ID"));
        assertTrue(cached("t8h", "HEART_RATING") > 0);
        assertEquals(0, cached("t8h", "FAVORITE_LIST_ID"));
        assertEquals(2, cached("t12l", "FAVORITE_LIST_ID"));
        assertEquals(0, cached("t2b", "HEART_RATING"));
    }

    @Test
    public void aReloadedListTakesTheHeartsTheServerSendsNotTheCachedOnes() throws Exception {
        SignedInScreen.signIn("mira", "harbour1");
        sync();
        loadLatest();
        // t2b is not yet hearted in the cached data from the first load.
        assertEquals(0, cached("t2b", "HEART_RATING"));
        // Hearted elsewhere, so the synced favorites do not know it yet.
        ApiClient.getInstance().addItemToFavorites("t2b").execute().close();

        // Loading again takes hearts from the server's response, so t2b now shows the heart added
        // above.
        loadLatest();

        assertTrue(cached("t2b", "HEART_RATING") > 0);
    }

    @Test
    public void aRefreshThatFailsLeavesTheFavoritesNotReady() throws Exception {
        loadLatest();
        SignedInScreen.signIn("mira", "harbour1");
        assertTrue(sync());
        // The server can no longer be reached.
        System.setProperty("zenvitra.api.url", "http://127.0.0.1:1/api");

        // The same call that succeeded before now reports failure.
        assertFalse(sync());

        // A failed refresh leaves the manager not ready instead of keeping the earlier successful
        // state.
        assertFalse(FavoritesManager.getInstance().isReady());
    }
}
