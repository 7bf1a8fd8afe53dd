/*
 * Connects AuthenticationFragment to its inflated layout; ButterKnife.bind uses this class for
 * that fragment. The constructor finds each view by id, casts it to the field's type and assigns
 * it straight into the fragment's package-visible fields. The two registration text fields each
 * get a TextWatcher, and eleven buttons or texts get click listeners that call the matching
 * fragment methods. The view references kept here exist only so unbind can detach those watchers
 * and listeners and null the fragment's fields, and unbind may run only once.
 */
package com.zenvitra.android.ui.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenvitra.android.R;

public class AuthenticationFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. unbind uses null as the sign that it has already run.
   */
  private AuthenticationFragment target;

  /**
   * removeTextChangedListener needs the same view and watcher object that was added, so both are
   * kept for each field.
   */
  private View registerUserNameView;
  private TextWatcher registerUserNameWatcher;
  private View registerEmailView;
  private TextWatcher registerEmailWatcher;
  /**
   * Held only so unbind can clear each click listener.
   */
  private View loginButtonView;
  private View createPasswordButtonView;
  private View showRegistrationButtonView;
  private View registerButtonView;
  private View backToLoginButtonView;
  private View confirmRegistrationButtonView;
  private View showRecoverPasswordButtonView;
  private View recoverPasswordButtonView;
  private View cancelRecoverPasswordButtonView;
  private View confirmRecoverPasswordButtonView;
  private View contactUsTextView;

  public AuthenticationFragment_ViewBinding(final AuthenticationFragment target, View source) {
    // The description strings name the field or methods bound to each id and appear in the
    // exception Utils throws when a required view is missing or has the wrong type. A layout
    // lacking any of these ids therefore fails at bind time.
    this.target = target;

    View view;
    target.mLoginStatusContainer = Utils.findRequiredViewAsType(source, R.id.login_status, "field 'mLoginStatusContainer'", RelativeLayout.class);
    target.mLoginFormContainer = Utils.findRequiredViewAsType(source, R.id.login_form, "field 'mLoginFormContainer'", ScrollView.class);
    target.mRegisterStatusContainer = Utils.findRequiredViewAsType(source, R.id.register_status, "field 'mRegisterStatusContainer'", RelativeLayout.class);
    target.mRegisterSuccessContainer = Utils.findRequiredViewAsType(source, R.id.register_success, "field 'mRegisterSuccessContainer'", LinearLayout.class);
    target.mRegisterFormContainer = Utils.findRequiredViewAsType(source, R.id.register_form, "field 'mRegisterFormContainer'", ScrollView.class);
    target.mRecoverPasswordStatusContainer = Utils.findRequiredViewAsType(source, R.id.recover_password_status, "field 'mRecoverPasswordStatusContainer'", RelativeLayout.class);
    target.mRecoverPasswordSuccessContainer = Utils.findRequiredViewAsType(source, R.id.recover_password_success, "field 'mRecoverPasswordSuccessContainer'", LinearLayout.class);
    target.mRecoverPasswordFormContainer = Utils.findRequiredViewAsType(source, R.id.recover_password_form, "field 'mRecoverPasswordFormContainer'", ScrollView.class);
    target.mLoginUserName = Utils.findRequiredViewAsType(source, R.id.login_username, "field 'mLoginUserName'", EditText.class);
    target.mLoginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'mLoginPassword'", EditText.class);
    // Found as a plain View first because the same reference is needed for the cast field, for the
    // watcher and for unbind.
    view = Utils.findRequiredView(source, R.id.register_username, "field 'mRegisterUserName', method 'onAfterRegisterUserNameChanged', and method 'onRegisterUserNameChanged'");
    target.mRegisterUserName = Utils.castView(view, R.id.register_username, "field 'mRegisterUserName'", EditText.class);
    registerUserNameView = view;
    // TextWatcher calls onTextChanged before afterTextChanged for each edit. The fragment
    // therefore clears its pending checks first and then schedules a new one, and this order is
    // what restarts the 800 ms wait on every keystroke.
    registerUserNameWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onAfterRegisterUserNameChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onRegisterUserNameChanged();
      }
    };
    ((TextView) view).addTextChangedListener(registerUserNameWatcher);
    // Same pattern for the e-mail field, feeding the e-mail handlers.
    view = Utils.findRequiredView(source, R.id.register_email, "field 'mRegisterEmail', method 'onAfterRegisterEmailChanged', and method 'onRegisterEmailChanged'");
    target.mRegisterEmail = Utils.castView(view, R.id.register_email, "field 'mRegisterEmail'", EditText.class);
    registerEmailView = view;
    registerEmailWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.onAfterRegisterEmailChanged(editable);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onRegisterEmailChanged();
      }
    };
    ((TextView) view).addTextChangedListener(registerEmailWatcher);
    // These fields need no listener, so they are looked up and cast in one step.
    target.mRegisterPassword = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'mRegisterPassword'", EditText.class);
    target.mRegisterRepeatPassword = Utils.findRequiredViewAsType(source, R.id.register_repeat_password, "field 'mRegisterRepeatPassword'", EditText.class);
    target.mRegisterNewsletter = Utils.findRequiredViewAsType(source, R.id.register_newsletter, "field 'mRegisterNewsletter'", CheckBox.class);
    target.mRecoverPasswordUserName = Utils.findRequiredViewAsType(source, R.id.recover_password_username, "field 'mRecoverPasswordUserName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_button, "method 'onClickLogin'");
    loginButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive before its posted re-enable has run. A
    // quick double tap therefore calls onClickLogin, and sends a request, only once. Every click
    // binding below uses the same listener type.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickLogin();
      }
    });
    // This text opens the recovery form, as show_recover_password_button does, since both fragment
    // methods call showRecoverPasswordForm.
    view = Utils.findRequiredView(source, R.id.tap_here_to_create_password, "method 'onClickCreatePassword'");
    createPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCreatePassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_registration_button, "method 'onClickShowRegistration'");
    showRegistrationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShowRegistration();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "method 'onClickRegister'");
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_to_login_button, "method 'onClickBackToLogin'");
    backToLoginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackToLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_registration_button, "method 'onClickConfirmRegistration'");
    confirmRegistrationButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickConfirmRegistration();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_recover_password_button, "method 'onClickShowRecoverPassword'");
    showRecoverPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShowRecoverPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.recover_password_button, "method 'onClickRecoverPassword'");
    recoverPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRecoverPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_recover_password_button, "method 'onClickCancelRecoverPassword'");
    cancelRecoverPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancelRecoverPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_recover_password_button, "method 'onClickConfirmRecoverPassword'");
    confirmRecoverPasswordButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickConfirmRecoverPassword();
      }
    });
    // The contact text is wired like a button and opens the browser through the fragment.
    view = Utils.findRequiredView(source, R.id.contact_us_text, "method 'onClickContactUs'");
    contactUsTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContactUs();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied and the field nulled before anything else, so a second call hits the
    // IllegalStateException instead of clearing twice.
    AuthenticationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields drops its references to the views of this layout. Fragment
    // code that reads them afterwards gets null.
    target.mLoginStatusContainer = null;
    target.mLoginFormContainer = null;
    target.mRegisterStatusContainer = null;
    target.mRegisterSuccessContainer = null;
    target.mRegisterFormContainer = null;
    target.mRecoverPasswordStatusContainer = null;
    target.mRecoverPasswordSuccessContainer = null;
    target.mRecoverPasswordFormContainer = null;
    target.mLoginUserName = null;
    target.mLoginPassword = null;
    target.mRegisterUserName = null;
    target.mRegisterEmail = null;
    target.mRegisterPassword = null;
    target.mRegisterRepeatPassword = null;
    target.mRegisterNewsletter = null;
    target.mRecoverPasswordUserName = null;

    ((TextView) registerUserNameView).removeTextChangedListener(registerUserNameWatcher);
    // The watcher was removed from the view just above, so later edits no longer reach the
    // fragment's handlers.
    registerUserNameWatcher = null;
    registerUserNameView = null;
    ((TextView) registerEmailView).removeTextChangedListener(registerEmailWatcher);
    registerEmailWatcher = null;
    registerEmailView = null;
    // Each click view loses its listener before its reference is dropped, so none of the views
    // still points back at the fragment.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    createPasswordButtonView.setOnClickListener(null);
    createPasswordButtonView = null;
    showRegistrationButtonView.setOnClickListener(null);
    showRegistrationButtonView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
    backToLoginButtonView.setOnClickListener(null);
    backToLoginButtonView = null;
    confirmRegistrationButtonView.setOnClickListener(null);
    confirmRegistrationButtonView = null;
    showRecoverPasswordButtonView.setOnClickListener(null);
    showRecoverPasswordButtonView = null;
    recoverPasswordButtonView.setOnClickListener(null);
    recoverPasswordButtonView = null;
    cancelRecoverPasswordButtonView.setOnClickListener(null);
    cancelRecoverPasswordButtonView = null;
    confirmRecoverPasswordButtonView.setOnClickListener(null);
    confirmRecoverPasswordButtonView = null;
    contactUsTextView.setOnClickListener(null);
    contactUsTextView = null;
  }
}
