/*
 * Exercises ApiClient against a local ApiServer that PlayerScreen starts before each test and
 * stops after it. Blocking fetches (fetchArrayPageNoCache, fetchArray, fetchObject) are checked
 * directly. Asynchronous calls are enqueued with parser callbacks that store their result in an
 * AtomicReference, and await polls that reference until it is non-null. Tests that need an account
 * call signIn first, which saves the login secret under AUTH_TOKEN in the default shared
 * preferences. The last test holds the server's monitor so that calls stay in flight while
 * cancelRequest is tried by tag.
 */
package app.playback2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.preference.PreferenceManager;

import api.ApiSession;
import apiserver.ApiServer;
import app.parser.BooleanParser;
import app.parser.LongParser;
import app.parser.StatusParser;
import app.parser.StringListCallback;
import data.model.LoginResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.PlayerScreen;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private ApiServer server;
    private ApiClient client;

    @Before
    public void startServer() throws Exception {
        server = PlayerScreen.startServer();
        // Runs after the server is up, so each test gets a client set up against a server started
        // just for it.
        client = ApiClient.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        PlayerScreen.stopServer(server);
    }

    /**
     * Waits through PlayerScreen.waitFor until a callback has stored a value and then returns it.
     * Null stands for "no answer yet", so a callback that stored null would not end the wait.
     */
    static <T> T await(AtomicReference<T> result) throws Exception {
        PlayerScreen.waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Signs in through the asynchronous login call and fails the test unless the answer is OK.
     */
    private void signIn(String username, String password) throws Exception {
        final AtomicReference<LoginResponse> login = new AtomicReference<>();
        client.login(username, password).enqueue(new StatusParser() {
            @Override public void onSuccess(LoginResponse result) {
                login.set(result);
            }
        });
        assertTrue(await(login).isOk());
        // commit rather than apply writes synchronously, so the token is stored before the test's
        // next request goes out.
        PreferenceManager.getDefaultSharedPreferences(client.getContext()).edit()
                .putString("AUTH_TOKEN", login.get().getSecret()).commit();
    }

    @Test
    public void fetchesOnePageOfAListAndParsesIt() throws Exception {
        ApiSession latest = ApiClient.apiBaseUrl().toBuilder().appendSegment("tracks").addQueryParam("mode", "all").build();

        // With two items per page, the second page starts at the third item, which is why its
        // first entry has rank 3 and the page holds exactly two entries.
        JSONArray page = client.fetchArrayPageNoCache(latest, 2, 2);

        assertEquals(2, page.length());
        assertEquals("t3c", page.getJSONObject(0).getString("itemid"));
        assertEquals(3, page.getJSONObject(0).getInt("rank"));
        assertEquals("Slow Tram", page.getJSONObject(1).getString("title"));
    }

    @Test
    public void anAnswerThatIsNotSuccessfulThrows() throws Exception {
        try {
            // No user is signed in here, so the favourites request is refused. fetchArray reports
            // that as an IOException whose message carries the status code 401.
            client.fetchArray(ApiClient.apiBaseUrl().toBuilder().appendSegment("me/favorites").build());
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("401"));
        }
    }

    @Test
    public void signedInCallsCarryTheTokenAndCachedFetchesKeepTheirAnswerUntilCleared() throws Exception {
        ApiSession blog = ApiClient.apiBaseUrl().toBuilder().appendSegment("blogs/102").build();
        // This cached fetch happens before signing in and following, so it stores the old follower
        // count.
        long followers = client.fetchObject(blog, true).getLong("followers");
        signIn("mira", "harbour1");

        final AtomicReference<Boolean> followed = new AtomicReference<>();
        client.toggleBlogFollow("102").enqueue(new BooleanParser() {
            @Override public void onSuccess(Boolean result) {
                followed.set(result);
            }
        });
        assertTrue(await(followed));

        // The cached answer is returned unchanged even though the follow just raised the count on
        // the server.
        assertEquals(followers, client.fetchObject(blog, true).getLong("followers"));
        client.clearCache();
        // Once clearCache has run, the fetch reaches the server again and sees the count one
        // higher.
        assertEquals(followers + 1, client.fetchObject(blog, true).getLong("followers"));
    }

    @Test
    public void favoriteListNamesAreRenamedAndReadBack() throws Exception {
        signIn("mira", "harbour1");
        // Runs synchronously so the rename is done before the names are read back, and closing the
        // response releases its connection.
        client.changeFavoriteListName(2, "Gym").execute().close();

        final AtomicReference<ArrayList<String>> names = new AtomicReference<>();
        client.getFavoriteListNames().enqueue(new StringListCallback() {
            @Override public void onSuccess(ArrayList<String> result) {
                names.set(result);
            }
        });

        // Renaming list 2 changed the second name, so list numbers start at 1 here.
        assertEquals("[Morning, Gym, Keepers]", await(names).toString());
    }

    @Test
    public void theUnreadFeedCountIsReadAndThenCleared() throws Exception {
        signIn("mira", "harbour1");
        final AtomicReference<Long> unread = new AtomicReference<>();
        client.getUnreadFeedCount().enqueue(new LongParser() {
            @Override public void onSuccess(Long result) {
                unread.set(result);
            }
        });
        assertTrue(await(unread) > 0);

        final AtomicReference<Boolean> cleared = new AtomicReference<>();
        client.clearUnreadFeedCount().enqueue(new BooleanParser() {
            @Override public void onSuccess(Boolean result) {
                cleared.set(result);
            }
        });
        assertTrue(await(cleared));

        // Cleared so that await waits for the new answer instead of returning the count already
        // stored.
        unread.set(null);
        client.getUnreadFeedCount().enqueue(new LongParser() {
            @Override public void onSuccess(Long result) {
                unread.set(result);
            }
        });
        assertEquals(0L, (long) await(unread));
    }

    @Test
    public void cancelRequestCancelsTheCallsWithThatTagOnly() throws Exception {
        Call motds, friends;
        // The server answers nothing while its lock is held, so both calls are still running.
        synchronized (server) {
            motds = client.fetchMotds();
            friends = client.fetchFriends(1);
            motds.enqueue(new BooleanParser());
            friends.enqueue(new BooleanParser());
            // Spins until the dispatcher reports both calls running, so the cancel below hits
            // calls in flight rather than calls still queued.
            while (HttpClientHolder.getInstance().getClient().dispatcher().runningCallsCount() < 2) {
                Thread.sleep(10);
            }
            // Only the MOTD call has this tag. When the lock is released, the friends call is
            // answered normally.
            client.cancelRequest("request_load_motds_tag");
        }
        assertTrue(motds.isCanceled());
        assertFalse(friends.isCanceled());
    }
}
