/*
 * Connects LoginActivity's form fields and its three click handlers to views in the login layout,
 * and undoes that in unbind. The constructor finds and casts the four inputs, binds the sign-in
 * and sign-up labels as both fields and click targets, and attaches onContinueClick to the
 * continue button, which has no field. The three views that receive listeners are also kept
 * privately so unbind can detach them after nulling the activity's fields.
 */
package com.fenvonix.messenger.ui.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvonix.messenger.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by the first unbind; a second unbind throws.
   */
  private LoginActivity target;

  private View view2131296560;

  private View view2131296561;

  private View view2131296306;

  /**
   * Searches from the decor view, so setContentView must have run before this constructor.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.etEmail, "field 'etEmail'", EditText.class);
    target.etName = Utils.findRequiredViewAsType(source, R.id.etName, "field 'etName'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'etPassword'", EditText.class);
    target.etPasswordRepeat = Utils.findRequiredViewAsType(source, R.id.etPasswordRepeat, "field 'etPasswordRepeat'", EditText.class);
    // Found once, then cast and stored, so the field and the listener refer to the same TextView.
    view = Utils.findRequiredView(source, R.id.tvSignIn, "field 'tvSignIn' and method 'onLoginClick'");
    target.tvSignIn = Utils.castView(view, R.id.tvSignIn, "field 'tvSignIn'", TextView.class);
    view2131296560 = view;
    // Debounced, so a quick double tap on the label reaches onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSignUp, "field 'tvSignUp' and method 'onRegistrationClick'");
    target.tvSignUp = Utils.castView(view, R.id.tvSignUp, "field 'tvSignUp'", TextView.class);
    view2131296561 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegistrationClick();
      }
    });
    // Only found, not cast: the activity keeps no field for this button.
    view = Utils.findRequiredView(source, R.id.btnContinue, "method 'onContinueClick'");
    view2131296306 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated call fails at the check above instead of calling
    // setOnClickListener on view fields that are already null.
    this.target = null;

    target.etEmail = null;
    target.etName = null;
    target.etPassword = null;
    target.etPasswordRepeat = null;
    target.tvSignIn = null;
    target.tvSignUp = null;

    // The listeners capture the activity, so they are removed before the view references are
    // dropped.
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131296561.setOnClickListener(null);
    view2131296561 = null;
    view2131296306.setOnClickListener(null);
    view2131296306 = null;
  }
}
