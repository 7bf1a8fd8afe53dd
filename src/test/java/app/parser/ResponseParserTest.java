/*
 * Runs ApiClient calls against the local ApiServer and checks which parser callback each outcome
 * reaches. The outcomes are a parsed success, an HTTP failure code, a body that fails to parse, no
 * connection, and a cancelled call. Each callback stores a value in an AtomicReference, and await
 * polls until that value appears. Because of this, the tests store status codes or strings rather
 * than results that could themselves be null.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import apiserver.ApiServer;
import app.playback2.ApiClient;
import app.playback2.HttpClientHolder;
import data.model.FeedItem;
import data.model.NotificationItem;
import data.model.UserProfile;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.PlayerScreen;

@RunWith(RobolectricTestRunner.class)
public class ResponseParserTest {
    private ApiServer server;
    private ApiClient client;

    @Before
    public void startServer() throws Exception {
        server = PlayerScreen.startServer();
        client = ApiClient.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        PlayerScreen.stopServer(server);
    }

    private static <T> T await(AtomicReference<T> result) throws Exception {
        PlayerScreen.waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aSuccessfulAnswerThatParsesReachesOnSuccess() throws Exception {
        final AtomicReference<List<NotificationItem>> motds = new AtomicReference<>();
        client.fetchMotds().enqueue(new ListParser() {
            @Override public void onSuccess(List<NotificationItem> result) {
                motds.set(result);
            }
        });

        assertEquals(2, await(motds).size());
        assertEquals("info", motds.get().get(0).getType());
    }

    @Test
    public void aFailedAnswerReachesWhicheverFailureHookIsOverriddenWithItsCode() throws Exception {
        // commit writes the stale token synchronously, so it is in place before any of the three
        // calls below is built.
        PreferenceManager.getDefaultSharedPreferences(client.getContext()).edit()
                .putString("AUTH_TOKEN", "stale").commit();
        final AtomicReference<Integer> onResult = new AtomicReference<>();
        final AtomicReference<Integer> onError = new AtomicReference<>();
        final AtomicReference<Integer> onFailure = new AtomicReference<>();

        // Each parser overrides only one failure hook, and the 401 must reach it whichever one it
        // is.
        client.fetchFriends(1).enqueue(new ItemListParser() {
            @Override public void onResult(List<UserProfile> result, int code) {
                onResult.set(code);
            }
        });
        client.fetchFriends(1).enqueue(new ItemListParser() {
            @Override public void onError(List<UserProfile> result, int code) {
                onError.set(code);
            }
        });
        client.toggleBlogFollow("101").enqueue(new BooleanParser() {
            @Override public void onFailure(Boolean result, int code) {
                onFailure.set(code);
            }
        });

        assertEquals(401, (int) await(onResult));
        assertEquals(401, (int) await(onError));
        assertEquals(401, (int) await(onFailure));
    }

    @Test
    public void aSuccessfulAnswerThatDoesNotParseFailsWithItsCode() throws Exception {
        final AtomicReference<Integer> code = new AtomicReference<>();
        // fetchMotds answers with a list, which a LongParser cannot read. The 200 status still
        // arrives through onError, with a null result.
        client.fetchMotds().enqueue(new LongParser() {
            @Override public void onError(Long result, int status) {
                assertNull(result);
                code.set(status);
            }
        });

        assertEquals(200, (int) await(code));
    }

    @Test
    public void noAnswerFailsWithCodeZero() throws Exception {
        int closedPort;
        // Binding port 0 on loopback picks a free port. Closing the socket at the end of the try
        // leaves nothing listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // The property is set after the client was built, so the test relies on the call picking
        // it up when it is created.
        System.setProperty("zenvitra.api.url", "http://127.0.0.1:" + closedPort + "/api");
        final AtomicReference<Integer> code = new AtomicReference<>();
        client.fetchWhatsNew().enqueue(new FilteredListParser() {
            @Override public void onFailure(List<FeedItem> result, int status) {
                code.set(status);
            }
        });

        assertEquals(0, (int) await(code));
    }

    @Test
    public void aCancelledCallDeliversNothing() throws Exception {
        final AtomicReference<String> delivered = new AtomicReference<>();
        Call call = client.fetchMotds();
        // The call is cancelled before it is enqueued. onResult is overridden as well, so neither
        // the success path nor the failure path may report anything.
        call.cancel();
        call.enqueue(new ListParser() {
            @Override public void onSuccess(List<NotificationItem> result) {
                delivered.set("success");
            }

            @Override public void onResult(List<NotificationItem> result, int code) {
                delivered.set("failure " + code);
            }
        });
        // Polls OkHttp's dispatcher until the call has finished, then idles the main looper, so
        // any callback posted there has run before the asserts.
        while (HttpClientHolder.getInstance().getClient().dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(call.isCanceled());
        assertNull(delivered.get());
    }
}
