/*
 * Drives a screen that switches between login and registration and submits whichever mode is
 * active. onContinue reads fields from the attached view, validates them locally, then calls
 * Service and reports the result back to the view. When the view becomes ready, a stored token
 * triggers a session check with the server. After a successful registration, a timer re-runs the
 * login with the entered email and password until one succeeds or the presenter is destroyed.
 */
package com.fenvonix.messenger.ui.presenters;

import android.util.Patterns;

import com.fenvonix.messenger.R;
import com.fenvonix.messenger.data.BaseResponseModel;
import com.fenvonix.messenger.data.UserModel;
import com.fenvonix.messenger.network.Service;
import com.fenvonix.messenger.ui.base.BasePresenter;
import com.fenvonix.messenger.ui.views.LoginContract;
import com.fenvonix.messenger.utils.Const;
import com.fenvonix.messenger.utils.SharedPreferenceUtils;
import com.fenvonix.messenger.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class LoginPresenter extends BasePresenter<LoginContract.View> implements LoginContract.Presenter {

    /**
     * Starts in login mode, so onContinue logs in until the registration button switches the mode.
     */
    private Const.MODE mode = Const.MODE.LOGIN;

    /**
     * Runs the login retries after registration; a new one replaces it each time the retries
     * start, and it is cancelled on a successful login and in destroy.
     */
    Timer loginTimer = new Timer();

    @Override
    public void viewIsReady() {

        // A non-empty stored token means a session may exist; checkLogin asks the server and moves
        // on only if it answers with code 200.
        String token = Utils.getToken(getView().getContext());

        if (!token.equals("")) checkLogin();

    }

    @Override
    public void onLoginButtonClick() {
        mode = Const.MODE.LOGIN;
        getView().switchToLoginMode();
    }

    @Override
    public void onRegistrationButtonClick() {
        mode = Const.MODE.REGISTRATION;
        getView().switchToRegistrationMode();
    }

    @Override
    public void onContinue() {
        // Only the mode last chosen by the two toggle buttons decides which form is submitted; in
        // login mode the name and confirmation fields are never read.
        switch (mode) {
            case LOGIN:
                doLogin();
                break;

            case REGISTRATION:
                doRegistration();
                break;
        }
    }

    private void doLogin() {
        String email = getView().getEmail();
        String password = getView().getPassword();


        // Checks run in order: empty fields first, then email format, and only then a network
        // call; for example "abc" with a password reaches the format error without contacting the
        // server.
        if(!email.equals("") && !password.equals("")) {

            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                getView().showErrorMessage(R.string.login_text_wrong_email);
            } else {
                Service.login(email, password, new Service.NetworkCallback<UserModel>() {
                    @Override
                    public void onSuccess(UserModel userModel) {
                        // A response can arrive with a non-200 code; only code 200 counts as
                        // logged in.
                        if(userModel.getCode() == 200) {
                            // Success stops any registration retries before the id, name and email
                            // are saved to shared preferences and the view is told.
                            loginTimer.cancel();
                            SharedPreferenceUtils.getInstance(getView().getContext()).setValue("id", userModel.getId());
                            SharedPreferenceUtils.getInstance(getView().getContext()).setValue("name", userModel.getName());
                            SharedPreferenceUtils.getInstance(getView().getContext()).setValue("email", userModel.getEmail());
                            getView().successLogin();
                        } else {
                            getView().showErrorMessage(R.string.login_fail_login);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        error.printStackTrace();
                        getView().showErrorMessage(error.getMessage());
                    }
                });
            }
        } else  {
            getView().showErrorMessage(R.string.login_text_empty_field);
        }
    }

    private void doRegistration() {
        String email = getView().getEmail();
        String name = getView().getName();
        String password = getView().getPassword();
        String confirmPassword = getView().getConfirmPassword();

        // All four fields must be non-empty, then the passwords must match, then the email must be
        // well formed; each failure shows its own message and stops there.
        if(!email.equals("") && !name.equals("") && !password.equals("") && !confirmPassword.equals("")) {
            if (!password.equals(confirmPassword)) {
                getView().showErrorMessage(R.string.login_text_passwords_do_not_match);
            } else {

                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    getView().showErrorMessage(R.string.login_text_wrong_email);
                } else {
                    Service.registration(new UserModel(email, name, password), new Service.NetworkCallback<BaseResponseModel>() {
                        @Override
                        public void onSuccess(BaseResponseModel baseResponseModel) {
                            if(baseResponseModel.getCode() == 200) {
                                // The account is not logged in yet; the dialog is shown while the
                                // timer keeps calling doLogin with the same form values.
                                getView().showPostRegistrationDialog();
                                startLoginTimer();
                            } else {
                                getView().showErrorMessage(R.string.login_fail_login);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            error.printStackTrace();
                            getView().showErrorMessage(error.getMessage());
                        }
                    });
                }
            }
        } else  {
            getView().showErrorMessage(R.string.login_text_empty_field);
        }
    }


    // Retries the login periodically after registration
    private void startLoginTimer() {
        // The first attempt runs after 1 s, then every 5 s, on the Timer's background thread, not
        // the UI thread, until a login succeeds or destroy cancels the timer. Earlier retries stop
        // first, so only one runs.
        loginTimer.cancel();
        // A cancelled Timer accepts no new tasks and scheduling on it throws
        // IllegalStateException, so a new one is created each time.
        loginTimer = new Timer();
        loginTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                doLogin();
            }
        }, 1000, 5000);
    }

    private void checkLogin() {
        // Failures here are only logged and a non-200 code is ignored, leaving the user on the
        // form without a message.
        Service.checkLogin(new Service.NetworkCallback<BaseResponseModel>() {
            @Override
            public void onSuccess(BaseResponseModel baseResponseModel) {
                if(baseResponseModel.getCode() == 200) {
                    getView().successLogin();
                }
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();

        if(loginTimer != null) {
            loginTimer.cancel();
        }
    }
}
