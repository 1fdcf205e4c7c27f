/*
 * Runs the sign-in and sign-up screen as the view side of LoginContract, passing every click to a
 * LoginPresenter and exposing the form fields through getters. onCreate sets the layout and binds
 * views before the presenter is attached, so any view call the presenter makes finds the fields
 * set. One form serves both modes: registration shows the name and repeat-password fields, login
 * hides them, and the bold label marks the active mode. On a successful login a non-empty email is
 * saved and MainActivity replaces this screen.
 */
package com.fenvonix.messenger.ui.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenvonix.messenger.R;
import com.fenvonix.messenger.ui.base.BaseActivity;
import com.fenvonix.messenger.ui.presenters.LoginPresenter;
import com.fenvonix.messenger.utils.SharedPreferenceUtils;

import libs.mjn.prettydialog.PrettyDialog;

public class LoginActivity extends BaseActivity implements LoginContract.View {

    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.etPasswordRepeat)
    EditText etPasswordRepeat;
    @BindView(R.id.tvSignUp)
    TextView tvSignUp;
    @BindView(R.id.tvSignIn)
    TextView tvSignIn;

    /**
     * Created and attached in onCreate and destroyed in onDestroy, so it is null before onCreate
     * runs.
     */
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        loginPresenter = new LoginPresenter();
        loginPresenter.attachView(this);
        loginPresenter.viewIsReady();
    }

    @OnClick(R.id.btnContinue)
    public void onContinueClick() {
        loginPresenter.onContinue();
    }

    @OnClick(R.id.tvSignUp)
    public void onRegistrationClick() {
        loginPresenter.onRegistrationButtonClick();
    }

    @OnClick(R.id.tvSignIn)
    public void onLoginClick() {
        loginPresenter.onLoginButtonClick();
    }

    @Override
    public void switchToLoginMode() {
        // GONE drops these fields from the layout so the remaining inputs close the gap; getName
        // and getConfirmPassword still return whatever text they hold.
        etPasswordRepeat.setVisibility(View.GONE);
        etName.setVisibility(View.GONE);
        tvSignIn.setTypeface(Typeface.DEFAULT_BOLD);
        tvSignUp.setTypeface(Typeface.DEFAULT);
    }

    @Override
    public void switchToRegistrationMode() {
        etPasswordRepeat.setVisibility(View.VISIBLE);
        etName.setVisibility(View.VISIBLE);
        tvSignIn.setTypeface(Typeface.DEFAULT);
        tvSignUp.setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void successLogin() {
        // An empty email is not saved, so an earlier stored value under the key email stays in
        // place.
        if (!etEmail.getText().toString().equals(""))
            SharedPreferenceUtils.getInstance(this).setValue("email", etEmail.getText().toString());
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish();
    }

    @Override
    public void showPostRegistrationDialog() {
        new PrettyDialog(this)
                .setIcon(R.drawable.baseline_info_white_48)
                .setIconTint(R.color.pdlg_color_green)
                .setTitle(getString(R.string.login_text_almost_ready))
                .setMessage(getString(R.string.login_text_confirm_email_for_registration))
                .show();
    }

    @Override
    public String getEmail() {
        return etEmail.getText().toString();
    }

    @Override
    public String getName() {
        return etName.getText().toString();
    }

    @Override
    public String getPassword() {
        return etPassword.getText().toString();
    }

    @Override
    public String getConfirmPassword() {
        return etPasswordRepeat.getText().toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base class teardown; it is never reattached to this
        // instance.
        loginPresenter.destroy();
    }

    @Override
    public Context getContext() {
        // Returns the activity itself, as LoginContract.View requires a Context from the view.
        return this;
    }
}
