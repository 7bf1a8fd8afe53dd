/*
 * Drives the sign-in, registration and password-recovery form of the player activity against one
 * API server, which is started once for the class and shared by every test. Tests open the form
 * through the login prompt or a sign-in deep-link intent and fill its fields. They click through a
 * helper that also runs the main looper, then wait for the server's answer to show as field
 * errors, success panels or the signed-in state in AppSettings. form looks the form up afresh each
 * time, so a null result tells a test that the form's fragment has closed.
 */
package com.zenvitra.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.PlayerScreen.waitFor;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import apiserver.ApiServer;
import app.playback2.AppSettings;

import com.zenvitra.android.R;
import com.zenvitra.android.ui.MusicPlayerActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * Idling the main looper after the prompt attaches the fragment that the prompt adds before
     * its view is looked up.
     */
    private View openLogin() {
        activity = PlayerScreen.launch(R.id.navigation_settings).get();
        activity.showLoginPrompt();
        shadowOf(Looper.getMainLooper()).idle();
        return form();
    }

    /**
     * Returns null when no fragment has the tag, which the tests take to mean the form has closed.
     */
    private View form() {
        AuthenticationFragment fragment = (AuthenticationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("authentication_container");
        return fragment != null ? fragment.getView() : null;
    }

    private static TextView field(View form, int id) {
        return form.findViewById(id);
    }

    /**
     * ButterKnife takes one click per main-loop pass, so each click is followed by one.
     */
    private static void click(View form, int id) {
        form.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(View form, String username, String password) {
        field(form, R.id.login_username).setText(username);
        field(form, R.id.login_password).setText(password);
        click(form, R.id.login_button);
    }

    @Test
    public void aNewUserRegistersSignsOutAndSignsInAgain() throws Exception {
        ActivityController<MusicPlayerActivity> controller = PlayerScreen.launch(R.id.navigation_settings);
        activity = controller.get();
        // A sign-in deep link opens the form on its registration page, as the visibility and title
        // checks below show.
        controller.newIntent(new Intent("com.zenvitra.android.OPEN_IN_APP_DEEP_LINK")
                .putExtra("deep_link_uri", "zenvitra://signin"));
        shadowOf(Looper.getMainLooper()).idle();
        final View form = form();
        assertEquals(View.VISIBLE, form.findViewById(R.id.register_form).getVisibility());
        assertEquals(activity.getString(R.string.action_register), activity.getTitle());

        field(form, R.id.register_username).setText("nadia");
        field(form, R.id.register_email).setText("nadia@example.org");
        field(form, R.id.register_password).setText("secret12");
        field(form, R.id.register_repeat_password).setText("secret12");
        ((CheckBox) form.findViewById(R.id.register_newsletter)).setChecked(true);
        click(form, R.id.register_button);
        // Registration answers asynchronously, so the test waits for the success panel before it
        // checks that the user is stored as signed in and that the checked newsletter box reached
        // the server.
        waitFor(() -> form.findViewById(R.id.register_success).getVisibility() == View.VISIBLE);
        assertEquals("nadia", AppSettings.getInstance().getUsername());
        assertTrue(AppSettings.getInstance().isLoggedIn());
        assertTrue(server.isNewsletterSubscriber("nadia"));
        click(form, R.id.confirm_registration_button);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(form());

        // The signed-out state is checked right after the intent, with no looper pass, so the
        // reset must take effect synchronously.
        controller.newIntent(new Intent("com.zenvitra.android.RESET_USER"));
        assertFalse(AppSettings.getInstance().isLoggedIn());
        assertNull(AppSettings.getInstance().getUsername());

        activity.showLoginPrompt();
        shadowOf(Looper.getMainLooper()).idle();
        // The account just created signs in again with its password, and the form closes once the
        // signed-in state is set.
        signIn(form(), "nadia", "secret12");
        waitFor(() -> AppSettings.getInstance().isLoggedIn());
        assertEquals("nadia", AppSettings.getInstance().getUsername());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(form());
    }

    @Test
    public void aWrongPasswordMarksThePasswordAndAWrongUsernameTheUsername() throws Exception {
        final View form = openLogin();
        // A known user with a wrong password flags only the password field and shows a failure
        // toast. An unknown name then flags the username field, and the user stays signed out on
        // the login page.
        signIn(form, "mira", "harbour2");
        waitFor(() -> field(form, R.id.login_password).getError() != null);
        assertEquals(activity.getString(R.string.error_incorrect_password), field(form, R.id.login_password).getError().toString());
        assertNull(field(form, R.id.login_username).getError());
        assertEquals(activity.getString(R.string.error_login_failed), ShadowToast.getTextOfLatestToast());

        signIn(form, "nobody_here", "harbour1");
        waitFor(() -> field(form, R.id.login_username).getError() != null);
        assertEquals(activity.getString(R.string.error_invalid_username), field(form, R.id.login_username).getError().toString());
        assertFalse(AppSettings.getInstance().isLoggedIn());
        assertEquals(View.VISIBLE, form.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void aPasswordIsRecoveredForAKnownUserOnly() throws Exception {
        final View form = openLogin();
        click(form, R.id.show_recover_password_button);
        assertEquals(activity.getString(R.string.action_recover_password), activity.getTitle());

        // An unknown name gets a field error and leaves the recovery page open. A known name
        // reaches the success panel, and its confirm button returns to the login page.
        field(form, R.id.recover_password_username).setText("nobody_here");
        click(form, R.id.recover_password_button);
        waitFor(() -> field(form, R.id.recover_password_username).getError() != null);
        assertEquals(View.VISIBLE, form.findViewById(R.id.recover_password_form).getVisibility());

        field(form, R.id.recover_password_username).setText("mira");
        click(form, R.id.recover_password_button);
        waitFor(() -> form.findViewById(R.id.recover_password_success).getVisibility() == View.VISIBLE);
        click(form, R.id.confirm_recover_password_button);
        assertEquals(View.VISIBLE, form.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void registrationChecksItsFieldsAndAsksTheServerAfterTypingPauses() throws Exception {
        final View form = openLogin();
        click(form, R.id.show_registration_button);
        // Typing restarts the 800 ms wait; only then is the name checked (both names are taken).
        field(form, R.id.register_username).setText("tobi");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        field(form, R.id.register_username).setText("mira");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The real sleep followed by idle still leaves no error, which shows that the wait runs on
        // the main looper's clock. The next 300 ms bring the wait to 800 ms and start the server
        // check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(field(form, R.id.register_username).getError());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> field(form, R.id.register_username).getError() != null);
        assertEquals("That username is taken", field(form, R.id.register_username).getError().toString());

        field(form, R.id.register_email).setText("mira@example.org");
        // The e-mail field waits for the same pause, so 800 ms of looper time after a single edit
        // starts its check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor(() -> field(form, R.id.register_email).getError() != null);
        assertEquals("That e-mail address is already registered", field(form, R.id.register_email).getError().toString());

        // Each value fails its own check: an empty name, a malformed address, a three-character
        // password and a repeat that differs. The click alone sets all four errors with no wait,
        // and the registration page stays shown.
        field(form, R.id.register_username).setText("");
        field(form, R.id.register_email).setText("not-an-address");
        field(form, R.id.register_password).setText("abc");
        field(form, R.id.register_repeat_password).setText("abcdef");
        click(form, R.id.register_button);
        assertEquals(activity.getString(R.string.error_field_required), field(form, R.id.register_username).getError().toString());
        assertEquals(activity.getString(R.string.error_invalid_email), field(form, R.id.register_email).getError().toString());
        assertEquals(activity.getString(R.string.error_invalid_password), field(form, R.id.register_password).getError().toString());
        assertEquals(activity.getString(R.string.error_password_unequal), field(form, R.id.register_repeat_password).getError().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.register_form).getVisibility());
    }

    @Test
    public void theContactLinkOpensTheContactPage() {
        View form = openLogin();
        click(form, R.id.contact_us_text);
        // The contact link starts an activity for the contact page; the activity's shadow records
        // that intent and does not launch it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://www.music-site.example/contact"), opened.getData());
    }
}
