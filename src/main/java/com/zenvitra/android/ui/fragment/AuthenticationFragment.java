/*
 * Runs sign-in, registration and password recovery in one fragment, switching between three forms
 * by fading eight container views in and out. Each button handler validates its fields, checks
 * connectivity, enqueues a request on apiClient with a parser callback, and swaps the form for its
 * status container. The callback then shows a success panel, returns to the form with an error, or
 * hands control to host. Successful sign-in or registration stores the user name and the returned
 * secret in sessionManager. Typing in the registration user name or e-mail field schedules an
 * availability check on mHandler 800 ms after the last edit. onPause drops pending checks and asks
 * apiClient to cancel five named requests, and onResume picks the form to show.
 */
package com.zenvitra.android.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenvitra.android.R;

import data.model.LoginResponse;
import data.model.NamedFlag;
import app.parser.BooleanParser;
import app.parser.MessageParser;
import app.parser.StatusParser;
import app.util.IntentUtils;
import app.util.NetworkUtils;
import app.util.Validators;

public class AuthenticationFragment extends BaseFragment {

    /**
     * The eight containers are switched by the show*Form methods, each of which fades in one form
     * and fades out the other seven.
     */
    @BindView(R.id.login_form)
    ScrollView mLoginFormContainer;
    @BindView(R.id.login_password)
    EditText mLoginPassword;
    @BindView(R.id.login_username)
    EditText mLoginUserName;
    @BindView(R.id.login_status)
    RelativeLayout mLoginStatusContainer;
    @BindView(R.id.recover_password_username)
    EditText mRecoverPasswordUserName;
    @BindView(R.id.recover_password_status)
    RelativeLayout mRecoverPasswordStatusContainer;
    @BindView(R.id.recover_password_form)
    ScrollView mRecoverPasswordFormContainer;
    @BindView(R.id.recover_password_success)
    LinearLayout mRecoverPasswordSuccessContainer;
    @BindView(R.id.register_username)
    EditText mRegisterUserName;
    @BindView(R.id.register_email)
    EditText mRegisterEmail;
    @BindView(R.id.register_password)
    EditText mRegisterPassword;
    @BindView(R.id.register_repeat_password)
    EditText mRegisterRepeatPassword;
    @BindView(R.id.register_newsletter)
    CheckBox mRegisterNewsletter;
    @BindView(R.id.register_status)
    RelativeLayout mRegisterStatusContainer;
    @BindView(R.id.register_success)
    LinearLayout mRegisterSuccessContainer;
    @BindView(R.id.register_form)
    ScrollView mRegisterFormContainer;

    // Set once the login callback has already run, so the progress view is not shown afterwards.
    private volatile boolean loginCompleted = false;
    /**
     * Carries the delayed availability checks. It is emptied by the text-change callbacks and in
     * onPause.
     */
    private Handler mHandler;
    /**
     * Set from the fragment arguments. It makes onResume open the registration form instead of
     * sign-in.
     */
    private boolean signupRequested = false;


    public AuthenticationFragment() {
        // Handler() binds to the Looper of the thread that constructs the fragment, so the delayed
        // availability checks run on that thread.
        mHandler = new Handler();
    }

    private void checkEmailAvailability(final String email) {
        // An earlier check under the same tag is cancelled before the new one is queued.
        apiClient.cancelRequest("request_check_email");
        apiClient.checkEmail(email)
                .enqueue(new MessageParser() {
                    @Override
                    public void onSuccess(NamedFlag result) {
                        // An enabled flag means the address can be used, so any earlier error on
                        // the field is cleared.
                        if (result.isEnabled()) {
                            if (isAdded()) {
                                mRegisterEmail.setError(null);
                            }
                        } else {
                            // A refused address goes through the same path as a failed request,
                            // with status 0, so both show their message the same way.
                            onResult(result, 0);
                        }
                    }

                    @Override
                    public void onResult(NamedFlag result, int status) {
                        if (isAdded()) {
                            // Example: a label "taken" is shown as is, while a null result or an
                            // empty label falls back to error_invalid_email.
                            String errMessage = result != null && !TextUtils.isEmpty(result.getLabel()) ?
                                    result.getLabel() : getString(R.string.error_invalid_email);
                            mRegisterEmail.setError(errMessage);
                        }
                    }
                });
    }

    /**
     * Works like checkEmailAvailability, but for mRegisterUserName, with its own request tag and
     * error_invalid_username as the fallback text.
     */
    private void checkUsernameAvailability(final String username) {
        apiClient.cancelRequest("request_check_username");
        apiClient.checkUsername(username)
                .enqueue(new MessageParser() {
                    @Override
                    public void onSuccess(NamedFlag result) {
                        if (result.isEnabled()) {
                            if (isAdded()) {
                                mRegisterUserName.setError(null);
                            }
                        } else {
                            onResult(result, 0);
                        }
                    }

                    @Override
                    public void onResult(NamedFlag result, int status) {
                        if (isAdded()) {
                            String errMessage = result != null && !TextUtils.isEmpty(result.getLabel()) ?
                                    result.getLabel() : getString(R.string.error_invalid_username);
                            mRegisterUserName.setError(errMessage);
                        }
                    }
                });
    }

    /**
     * Fades a visible view to transparent over 150 ms and then sets it GONE so it no longer takes
     * layout space. Views that are not VISIBLE are left untouched. The running animation is
     * cancelled first so a half-finished fade-in stops changing alpha.
     */
    private void fadeOutView(final View view) {
        view.animate().cancel();
        if (view.getVisibility() == View.VISIBLE){
            // Starts from full opacity even if an earlier fade left alpha lower, so every fade-out
            // runs the whole range from 1 to 0.
            view.setAlpha(1f);
            view
                    .animate()
                    .setDuration(150L)
                    .alpha(0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is only hidden while the fragment is attached. After
                            // detaching it stays VISIBLE at alpha 0.
                            if (isAdded()) {
                                view.setVisibility(View.GONE);
                            }
                        }
                    })
                    .start();

        }
    }

    /**
     * Stores the server's secret as the auth token, not the typed password. Callers run this
     * before their isAdded() check, so the session is saved even when the fragment is already
     * gone.
     */
    private void saveCredentials(String username, String secret) {
        sessionManager.setUsername(username);
        sessionManager.setAuthToken(secret);
    }

    /**
     * Shows a view by fading alpha from 0 to 1 over 150 ms. It acts when the view is GONE or not
     * fully opaque. For example, a view caught mid fade-out at alpha 0.4 restarts from 0. A
     * VISIBLE or INVISIBLE view at alpha 1 is left as it is.
     */
    private void fadeInView(final View view) {
        view.animate().cancel();
        if (view.getAlpha() < 1 || view.getVisibility() == View.GONE){
            view.setAlpha(0);
            view.setVisibility(View.VISIBLE);
            view
                    .animate()
                    .setDuration(150L)
                    .alpha(1f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setAlpha(1);
                        }
                    })
                    .start();
        }
    }

    /**
     * Shows only the sign-in form, then sets the toolbar title and closes the keyboard. Calling
     * fadeOutView on containers that are already hidden does nothing, so all of them can be listed
     * unconditionally.
     */
    private void showLoginForm() {
        fadeOutView(mLoginStatusContainer);
        fadeInView(mLoginFormContainer);

        fadeOutView(mRegisterStatusContainer);
        fadeOutView(mRegisterSuccessContainer);
        fadeOutView(mRegisterFormContainer);

        fadeOutView(mRecoverPasswordStatusContainer);
        fadeOutView(mRecoverPasswordSuccessContainer);
        fadeOutView(mRecoverPasswordFormContainer);

        host.setToolbarTitle(getString(R.string.action_sign_in));
        host.hideKeyboard();
    }

    /**
     * Same switch as showLoginForm, leaving only the recover-password form visible and setting its
     * title.
     */
    private void showRecoverPasswordForm() {
        fadeOutView(mLoginStatusContainer);
        fadeOutView(mLoginFormContainer);

        fadeOutView(mRegisterStatusContainer);
        fadeOutView(mRegisterSuccessContainer);
        fadeOutView(mRegisterFormContainer);

        fadeOutView(mRecoverPasswordStatusContainer);
        fadeOutView(mRecoverPasswordSuccessContainer);
        fadeInView(mRecoverPasswordFormContainer);

        host.setToolbarTitle(getString(R.string.action_recover_password));
        host.hideKeyboard();
    }

    /**
     * Same switch as showLoginForm, leaving only the registration form visible and setting its
     * title.
     */
    private void showRegisterForm() {
        fadeOutView(mLoginStatusContainer);
        fadeOutView(mLoginFormContainer);

        fadeOutView(mRegisterStatusContainer);
        fadeOutView(mRegisterSuccessContainer);
        fadeInView(mRegisterFormContainer);

        fadeOutView(mRecoverPasswordStatusContainer);
        fadeOutView(mRecoverPasswordSuccessContainer);
        fadeOutView(mRecoverPasswordFormContainer);

        host.setToolbarTitle(getString(R.string.action_register));
        host.hideKeyboard();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pan the window so the focused field stays visible above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the base class; this fragment handles no results of its own.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the "layout_type" argument; the value "signup" makes onResume open registration.
        if (getArguments() != null) {
            final String layoutType = getArguments().getString("layout_type");
            if ("signup".equals(layoutType)) {
                signupRequested = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_authentication, container, false);
        // Fills the @BindView fields and attaches the @OnClick and @OnTextChanged handlers. Any
        // code that touches these views must run after this call.
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the ADJUST_PAN mode set in onActivityCreated.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes every pending availability check, so none fires while the fragment
        // is paused.
        mHandler.removeCallbacksAndMessages(null);
        // Cancels in-flight requests by tag. A form left showing its status view stays that way
        // until onResume calls a show*Form method.
        apiClient.cancelRequest("request_check_username");
        apiClient.cancelRequest("request_check_email");
        apiClient.cancelRequest("request_login_tag");
        apiClient.cancelRequest("request_register_tag");
        apiClient.cancelRequest("request_recover_password_tag");
    }

    // Checks the e-mail once typing has paused for a moment.
    @OnTextChanged(value = R.id.register_email,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterRegisterEmailChanged(final Editable editable) {
        // Only a well-formed address is checked, and only when online. Otherwise nothing is
        // scheduled and the field keeps its current error. onRegisterEmailChanged has already
        // cleared the queue for this edit.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && Validators.isEmail(editable.toString())) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The text is read when the timer fires, not when the check was posted.
                    checkEmailAvailability(editable.toString());
                }
            }, 800L);
        }
    }

    // Checks the user name once typing has paused for a moment.
    @OnTextChanged(value = R.id.register_username,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onAfterRegisterUserNameChanged(final Editable editable) {
        // Needs at least three characters: "ab" schedules nothing, while "abc" does.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && editable.length() > 2) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkUsernameAvailability(editable.toString());
                }
            }, 800L);
        }
    }

    @OnClick(R.id.back_to_login_button)
    void onClickBackToLogin() {
        showLoginForm();
    }

    @OnClick(R.id.cancel_recover_password_button)
    void onClickCancelRecoverPassword() {
        showLoginForm();
    }

    @OnClick(R.id.confirm_recover_password_button)
    void onClickConfirmRecoverPassword() {
        // Returns from the recovery success panel to sign-in.
        showLoginForm();
    }

    @OnClick(R.id.confirm_registration_button)
    void onClickConfirmRegistration() {
        // Hands off to host. This is the same call made after a successful sign-in and from
        // onResume when a session already exists.
        host.onMediaInvalidated();
    }

    @OnClick(R.id.contact_us_text)
    void onClickContactUs() {
        // Opens the contact page in a browser through IntentUtils.
        IntentUtils.openInBrowser(getActivity(), "https://www.music-site.example/contact");
    }

    @OnClick(R.id.tap_here_to_create_password)
    void onClickCreatePassword() {
        showRecoverPasswordForm();
    }

    @OnClick(R.id.login_button)
    void onClickLogin() {
        // Both fields are validated before any return, so one tap marks every empty field.
        final String username = mLoginUserName.getText().toString();
        final String password = mLoginPassword.getText().toString();

        boolean isValid = true;

        if (!Validators.isNotBlank(username)) {
            mLoginUserName.setError(getString(R.string.error_field_required));
            isValid = false;
        } else {
            mLoginUserName.setError(null);
        }

        // A password of only spaces counts as empty here, while the user name is checked with
        // Validators.isNotBlank.
        if (password.trim().isEmpty()) {
            mLoginPassword.setError(getString(R.string.error_field_required));
            isValid = false;
        } else {
            mLoginPassword.setError(null);
        }

        if (!isValid) {
            return;
        }

        // Connectivity is checked after validation, so an offline tap still marks empty fields.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        // Reset before enqueue. Only onResult sets it to true, and the check after enqueue reads
        // it to skip the progress view if the failure was delivered during the call.
        loginCompleted = false;
        host.hideKeyboard();

        try {
            apiClient.login(username, password)
                    .enqueue(new StatusParser() {
                        @Override
                        public void onSuccess(LoginResponse result) {
                            if (result.isOk()) {
                                saveCredentials(username, result.getSecret());
                                if (isAdded()) {
                                    host.onMediaInvalidated();
                                }
                            } else {
                                // A response that is not ok is handled exactly like a failed
                                // request.
                                onResult(result, 0);
                            }
                        }

                        @Override
                        public void onResult(LoginResponse result, int status) {
                            if (isAdded()) {
                                if (result != null) {
                                    // Example: the token "Wrong Username" (case ignored) marks the
                                    // user name field, and any other token marks the password
                                    // field. Either way a login-failed toast follows.
                                    if ("wrong username".equalsIgnoreCase(result.getToken())) {
                                        mLoginUserName.setError(getString(R.string.error_invalid_username));
                                    } else {
                                        mLoginPassword.setError(getString(R.string.error_incorrect_password));
                                    }
                                    Toast.makeText(getActivity(), getString(R.string.error_login_failed), Toast.LENGTH_SHORT).show();
                                }
                                // With a null result no field error or toast appears, but the form
                                // still comes back.
                                loginCompleted = true;
                                showLoginForm();
                            }
                        }
                    });
            // Swaps the form for the progress view unless onResult already ran inside enqueue.
            if (!loginCompleted) {
                fadeOutView(mLoginFormContainer);
                fadeInView(mLoginStatusContainer);
            }
        } catch (RuntimeException e) {
            // Reached if login or enqueue throws. The form stays in place because the view swap
            // above never runs.
            Toast.makeText(getActivity(), getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.recover_password_button)
    void onClickRecoverPassword() {
        final String username = mRecoverPasswordUserName.getText().toString();

        boolean isValid = true;

        // A blank name only marks the field; nothing is sent.
        if (!Validators.isNotBlank(username)) {
            mRecoverPasswordUserName.setError(getString(R.string.error_field_required));
            isValid = false;
        } else {
            mRecoverPasswordUserName.setError(null);
        }

        if (!isValid) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            apiClient.recoverPassword(username)
                    .enqueue(new BooleanParser() {
                        @Override
                        public void onSuccess(Boolean result) {
                            if (isAdded()) {
                                fadeOutView(mRecoverPasswordStatusContainer);
                                // Replaces the progress view with the success panel, whose confirm
                                // button leads back to sign-in.
                                fadeInView(mRecoverPasswordSuccessContainer);
                            }
                        }

                        @Override
                        public void onResult(Boolean result, int status) {
                            if (isAdded()) {
                                // Any failure puts the generic error on the user name field and
                                // brings the form back with the typed name kept.
                                mRecoverPasswordUserName.setError(getString(R.string.unknown_error_occurred));
                                showRecoverPasswordForm();
                            }
                        }
                    });
            // The form is swapped for the progress view only after the request has been queued.
            fadeOutView(mRecoverPasswordFormContainer);
            fadeInView(mRecoverPasswordStatusContainer);
            host.hideKeyboard();
        } catch (RuntimeException e) {
            Toast.makeText(getActivity(), getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.register_button)
    void onClickRegister() {
        // All four checks run before any return, so every bad field is marked at once.
        final String username = mRegisterUserName.getText().toString();
        final String email = mRegisterEmail.getText().toString();
        final String password = mRegisterPassword.getText().toString();
        final String repeatPassword = mRegisterRepeatPassword.getText().toString();
        final boolean newsletter = mRegisterNewsletter.isChecked();

        boolean isValid = true;

        if (!Validators.isNotBlank(username)) {
            mRegisterUserName.setError(getString(R.string.error_field_required));
            isValid = false;
        } else {
            mRegisterUserName.setError(null);
        }

        if (!Validators.isEmail(email)) {
            mRegisterEmail.setError(getString(R.string.error_invalid_email));
            isValid = false;
        } else {
            mRegisterEmail.setError(null);
        }

        if (!Validators.isValidPassword(password)) {
            mRegisterPassword.setError(getString(R.string.error_invalid_password));
            isValid = false;
        } else {
            mRegisterPassword.setError(null);
        }
        // The repeat must pass the same password rule and match exactly. For example, "secret12"
        // against "secret13" is rejected with error_password_unequal.
        if (!Validators.isValidPassword(repeatPassword) || !TextUtils.equals(password, repeatPassword)) {
            mRegisterRepeatPassword.setError(getString(R.string.error_password_unequal));
            isValid = false;
        } else {
            mRegisterRepeatPassword.setError(null);
        }

        if (!isValid) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.error_your_are_offline, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            apiClient.register(username, email, password, newsletter)
                    .enqueue(new StatusParser() {
                        @Override
                        public void onSuccess(LoginResponse result) {
                            if (result.isOk()) {
                                // Credentials are saved at once, but the fragment hands off to
                                // host only when the confirm button on the success panel is
                                // tapped.
                                saveCredentials(username, result.getSecret());
                                if (isAdded()) {
                                    fadeOutView(mRegisterStatusContainer);
                                    fadeInView(mRegisterSuccessContainer);
                                }
                            } else {
                                onResult(result, 0);
                            }
                        }

                        @Override
                        public void onResult(LoginResponse result, int status) {
                            if (isAdded()) {
                                // The generic error goes on the user name field whatever the
                                // server returned, and the form comes back with its values kept.
                                mRegisterUserName.setError(getString(R.string.unknown_error_occurred));
                                showRegisterForm();
                            }
                        }
                    });
            fadeOutView(mRegisterFormContainer);
            fadeInView(mRegisterStatusContainer);
            host.hideKeyboard();
        } catch (RuntimeException e) {
            Toast.makeText(getActivity(), getString(R.string.unknown_error_occurred), Toast.LENGTH_SHORT).show();
        }

    }

    @OnClick(R.id.show_recover_password_button)
    void onClickShowRecoverPassword() {
        showRecoverPasswordForm();
    }

    @OnClick(R.id.show_registration_button)
    void onClickShowRegistration() {
        showRegisterForm();
    }

    @OnTextChanged(R.id.register_email)
    void onRegisterEmailChanged() {
        // Runs on each e-mail edit before the after-change callback, so the check queued by the
        // previous keystroke is dropped and only the last one can fire 800 ms later. The handler
        // holds both kinds of check, so a pending user name check is dropped too.
        mHandler.removeCallbacksAndMessages(null);
    }


    @OnTextChanged(R.id.register_username)
    void onRegisterUserNameChanged() {
        // Same clearing for user name edits, which also drops a pending e-mail check.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the fragment resets the screen. An existing
        // session goes straight to host; otherwise the registration form opens if the arguments
        // asked for it, or else sign-in. An open recovery form is replaced.
        if (sessionManager.isLoggedIn()) {
            host.onMediaInvalidated();
        } else if (signupRequested) {
            showRegisterForm();
        } else {
            showLoginForm();
        }

    }

    @Override
    protected void updateHeader() {
        // Sets the sign-in title whichever form is showing. The show*Form methods set their own
        // titles.
        host.setToolbarTitle(getString(R.string.action_sign_in));
    }
}
