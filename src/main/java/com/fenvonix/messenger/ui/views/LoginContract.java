/*
 * Declares the login screen's model-view-presenter pair: the View supplies the four form values
 * and switches between login and registration modes, while the Presenter takes the three button
 * events.
 */
package com.fenvonix.messenger.ui.views;

import android.content.Context;

import com.fenvonix.messenger.ui.base.MvpPresenter;
import com.fenvonix.messenger.ui.base.MvpView;

public interface LoginContract {

    interface View extends MvpView {

        Context getContext();

        String getEmail();

        String getName();

        String getPassword();

        String getConfirmPassword();

        void successLogin();

        void showPostRegistrationDialog();

        void switchToLoginMode();

        void switchToRegistrationMode();

    }

    interface Presenter extends MvpPresenter<View> {

        void onContinue();

        void onRegistrationButtonClick();

        void onLoginButtonClick();

    }

}
