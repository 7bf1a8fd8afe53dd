/*
 * Drives the settings screen of MusicPlayerActivity against one ApiServer shared by the class.
 * openSettings launches the activity, switches to settings and idles the main looper so that the
 * fragment is attached before it is looked up by tag. tapAndConfirm clicks a row and then the
 * positive button of the preference dialog. badge reads the text of the feed item's action view in
 * the navigation drawer. The tests cover the track-cache row, signing in and out, summaries that
 * follow values and storage state, and the feedback mail intent.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.PlayerScreen.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import apiserver.ApiServer;
import app.playback2.AppSettings;
import app.util.CountFormat;
import files.CacheFiles;

import com.google.android.material.navigation.NavigationView;
import com.zenvitra.android.R;
import com.zenvitra.android.ui.MusicPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import testutil.PlayerScreen;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static ApiServer server;
    private MusicPlayerActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = PlayerScreen.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PlayerScreen.stopServer(server);
    }

    private SettingsFragment openSettings() {
        // Starts on the what's-new screen and then navigates to settings, which is the path a user
        // takes.
        activity = PlayerScreen.launch(R.id.navigation_whats_new).get();
        activity.navigateToItem(R.id.navigation_settings);
        // Runs the queued main-thread work, so the fragment transaction has committed before the
        // tag lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_container");
    }

    /**
     * Taps the row and answers its yes/no dialog with yes.
     */
    private void tapAndConfirm(Preference row) {
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This is the tag the preference fragment gives its dialog, so the dialog can be found
        // right after the click.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CharSequence badge() {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        return ((TextView) navigation.getMenu().findItem(R.id.navigation_feed).getActionView()).getText();
    }

    @Test
    public void theSettingsShowTheTrackCacheAndClearIt() throws Exception {
        // Puts a 3000-byte file in the track cache so that the row has a size to show.
        File track = new File(CacheFiles.getTrackCacheDir(RuntimeEnvironment.getApplication()), "t1a");
        try (FileOutputStream out = new FileOutputStream(track)) {
            out.write(new byte[3000]);
        }
        SettingsFragment settings = openSettings();
        Preference cache = settings.findPreference("setting_storage_track_cache");
        // The summary is built from the cache size 3000 through CountFormat.
        assertEquals(activity.getString(R.string.track_cache_summary, CountFormat.formatCount(3000)), cache.getSummary());
        assertTrue(cache.isSelectable());

        tapAndConfirm(cache);
        assertFalse(track.exists());
        assertEquals(activity.getString(R.string.track_cache_empty), cache.getSummary());
        // With the cache empty the row shows the empty text and can no longer be tapped.
        assertFalse(cache.isSelectable());
    }

    @Test
    public void theLoginRowSignsInAndTheLogoutRowSignsOut() throws Exception {
        SettingsFragment settings = openSettings();
        // Signed out, only the login row is shown.
        assertFalse(settings.findPreference("setting_account_logout").isVisible());
        settings.findPreference("setting_account_login").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.getSupportFragmentManager().findFragmentByTag("authentication_container").getView();
        ((TextView) form.findViewById(R.id.login_username)).setText("mira");
        ((TextView) form.findViewById(R.id.login_password)).setText("harbour1");
        form.findViewById(R.id.login_button).performClick();
        // Sign-in finishes asynchronously. The feed badge getting text is the sign that the
        // signed-in state has reached the screen.
        waitFor(() -> badge().length() > 0);
        // Settings is resumed again once the login form is gone.
        assertTrue(settings.isResumed());
        assertFalse(settings.findPreference("setting_account_login").isVisible());
        Preference logout = settings.findPreference("setting_account_logout");
        assertTrue(logout.isVisible());
        // The logout row's summary names the signed-in user.
        assertEquals(activity.getString(R.string.account_desc, "mira"), logout.getSummary());

        tapAndConfirm(logout);
        assertFalse(AppSettings.getInstance().isLoggedIn());
        // Signing out empties the badge.
        assertEquals("", badge().toString());
        assertTrue(settings.findPreference("setting_account_login").isVisible());
        assertFalse(logout.isVisible());
    }

    @Test
    public void theSummariesFollowTheSettingsAndStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingsFragment settings = openSettings();
        assertEquals("30 seconds", settings.findPreference("setting_playback_preview_duration").getSummary());
        assertEquals("Every 6 hours", settings.findPreference("setting_synchronization_refresh_frequency").getSummary());
        assertEquals(activity.getString(R.string.app_version, "1.3.18"), settings.findPreference("setting_about_version").getSummary());
        assertTrue(settings.findPreference("setting_storage_use_external").isEnabled());

        // Storage is marked removed. The assertion at the end expects the external-storage row to
        // be disabled once the preview value has been changed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ((ListPreference) settings.findPreference("setting_playback_preview_duration")).setValue("60");
        assertEquals("60 seconds", settings.findPreference("setting_playback_preview_duration").getSummary());
        // 60 seconds in the list is stored as 60000 ms.
        assertEquals(60000, AppSettings.getInstance().getPreviewDurationMs());
        assertFalse(settings.findPreference("setting_storage_use_external").isEnabled());
    }

    @Test
    public void feedbackIsSentByMail() {
        SettingsFragment settings = openSettings();
        settings.findPreference("setting_send_feedback").performClick();
        // Robolectric records the started intent instead of opening a mail app, so it can be
        // inspected here.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:"), mail.getData());
        assertEquals(activity.getString(R.string.feedback_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Signed out, the mail body says no user is logged in.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Username: - not logged in -"));
    }
}
