package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.PlayerScreen.waitFor;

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
        return MediaLibrary.getInstance().getTrackEntry(mediaId).metadata.getLong("com.zenvitra.android." + key);
    }

    @Test
    public void aSyncMarksEveryCachedTrackWithTheUsersHeartsAndListsAndNeedsASignedInUser() throws Exception {
        MediaLibrary library = MediaLibrary.getInstance();
        AtomicReference<Boolean> loaded = new AtomicReference<>();
        library.loadFirstPage(UriRouter.latestPlaylistUri.toBuilder().addQueryParam("mode", "all").build().toString(), loaded::set);
        waitFor(() -> loaded.get() != null);
        AtomicReference<Boolean> signedOut = new AtomicReference<>();
        library.sync(signedOut::set);
        assertFalse(signedOut.get());
        assertEquals(0, cached("t1a", "HEART_RATING"));

        SignedInScreen.signIn("mira", "harbour1");
        AtomicReference<Boolean> synced = new AtomicReference<>();
        library.sync(synced::set);
        waitFor(() -> synced.get() != null);

        assertTrue(synced.get());
        assertTrue(cached("t1a", "HEART_RATING") > 0);
        assertEquals(1, cached("t1a", "FAVORITE_LIST_ID"));
        assertTrue(cached("t8h", "HEART_RATING") > 0);
        assertEquals(0, cached("t8h", "FAVORITE_LIST_ID"));
        assertEquals(2, cached("t12l", "FAVORITE_LIST_ID"));
        assertEquals(0, cached("t2b", "HEART_RATING"));
    }
}
