/*
 * Sets up a whole app for a test. Creating an instance starts an ApiServer, and its field
 * initializer also sets the address properties. The constructor then clears the AdManager
 * singleton and, given a username, signs in, syncs the media library and waits for favorites to
 * load. open binds the MusicService through service before building the activity. show, fragment
 * and fragments work on the activity from the latest open, so open must run first. stop tears down
 * the screen, the service and the server in that order.
 */
package testutil;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import apiserver.ApiServer;
import app.media.FavoritesManager;
import app.media.MediaLibrary;
import app.playback2.AdManager;
import app.playback2.ApiClient;
import app.playback2.AppSettings;
import com.zenvitra.android.R;
import com.zenvitra.android.musicplayer.service.MusicService;
import com.zenvitra.android.ui.MusicPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stand-in API server, a user signed in through ApiClient.login, and the main screen bound to
 * a running MusicService: the whole app as a test drives it. Tests that send the session custom
 * actions or commands also name SessionService's shadows; waits go through PlayerScreen.waitFor.
 */
public class SignedInScreen {
    /**
     * Field initializers run before the constructor body, so the server is up and its addresses
     * are set before signIn. The initializer's checked exception is why the constructor declares
     * throws Exception.
     */
    private final ApiServer server = PlayerScreen.startServer();
    private ServiceController<MusicService> service;
    private ActivityController<MusicPlayerActivity> screen;

    public SignedInScreen(String username, String password) throws Exception {
        // AdManager outlives each test's Application: a fresh one holds no earlier test's lists.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        // A null username leaves the app signed out, with no sync and no wait.
        if (username != null) {
            signIn(username, password);
            // What the screen's onMediaInvalidated has the service do after a login.
            MediaLibrary.getInstance().sync(null);
            // Polls with the main looper running for up to a minute, and fails the constructor if
            // favorites are not ready by then.
            PlayerScreen.waitFor(() -> FavoritesManager.getInstance().isReady());
        }
    }

    /**
     * The MusicService, created on the first call and bound for the main screen's media browser.
     */
    public MusicService service() {
        if (service == null) {
            // Built and bound once per instance, so later calls and open share the same service.
            service = PlayerScreen.bind(Robolectric.buildService(MusicService.class).create());
        }
        return service.get();
    }

    /**
     * Signs in through ApiClient.login and keeps the token and name as the login screen does.
     */
    public static void signIn(String username, String password) throws Exception {
        // execute runs the request synchronously. When the server answers with status error the
        // reply has no hm_token, so getString throws JSONException and a wrong username or
        // password fails here.
        JSONObject login = new JSONObject(ApiClient.getInstance().login(username, password).execute().body().string());
        AppSettings.getInstance().setAuthToken(login.getString("hm_token"));
        AppSettings.getInstance().setUsername(username);
    }

    /**
     * What the API answers the signed-in user at this path now, to check what the server holds.
     */
    public static String api(String path) {
        Request.Builder request = new Request.Builder().url(System.getProperty("zenvitra.api.url") + "/" + path)
                .header("Authorization", "Bearer " + AppSettings.getInstance().getAuthToken());
        // The status code is not checked: a 401 or 404 returns the server's text body, such as
        // "Bad token", as the answer.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            // Wrapping the IOException in an AssertionError fails the test without making callers
            // declare IOException.
            throw new AssertionError(e);
        }
    }

    /**
     * Starts the main screen with OPEN_CATEGORY for this media id.
     */
    public MusicPlayerActivity open(String categoryId) {
        return open(new Intent("com.zenvitra.android.OPEN_CATEGORY").putExtra("com.zenvitra.android.CATEGORY_ID", categoryId));
    }

    /**
     * Starts the main screen with this intent.
     */
    public MusicPlayerActivity open(Intent intent) {
        // The service is bound before the activity exists, as in PlayerScreen.launch.
        service();
        // setClass makes any intent explicit for MusicPlayerActivity while keeping its action and
        // extras.
        intent.setClass(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class);
        // screen keeps only the latest activity, and stop tears down that one.
        screen = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        return screen.get();
    }

    /**
     * Puts this fragment in the screen's container under the tag, as the screen shows its pages.
     */
    public <T extends Fragment> T show(T fragment, String tag) {
        // commitNow runs the transaction at once, so the fragment's view exists when this returns;
        // it replaces whatever the container held.
        screen.get().getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commitNow();
        return fragment;
    }

    /**
     * The first fragment of this type in the screen's fragment tree with a view, or null.
     */
    public <T extends Fragment> T fragment(Class<T> type) {
        List<T> found = fragments(type);
        // Takes the first match in the depth-first walk, so an outer fragment wins over one nested
        // inside it.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Every fragment of this type in the screen's fragment tree with a view, outer ones first.
     */
    public <T extends Fragment> List<T> fragments(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(screen.get().getSupportFragmentManager(), type, found);
        return found;
    }

    private static <T extends Fragment> void collect(FragmentManager manager, Class<T> type, List<T> found) {
        for (Fragment f : manager.getFragments()) {
            // A fragment without a view is skipped, but its children are still searched when it is
            // added.
            if (type.isInstance(f) && f.getView() != null) {
                found.add(type.cast(f));
            }
            // Only added fragments are descended into, since getChildFragmentManager throws for a
            // fragment that is not attached to a host.
            if (f.isAdded()) {
                collect(f.getChildFragmentManager(), type, found);
            }
        }
    }

    public void stop() {
        if (screen != null) {
            // The activity goes down first, then the service it was bound to, then the server.
            screen.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }
}
