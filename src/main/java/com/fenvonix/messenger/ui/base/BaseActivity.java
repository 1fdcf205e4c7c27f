/*
 * Gives each activity that extends it toast-style feedback through the Toasty library, with the
 * same six message methods MvpView declares. Each int overload first turns a string resource id
 * into text with getString.
 */
package com.fenvonix.messenger.ui.base;

import android.support.v7.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

public class BaseActivity extends AppCompatActivity {

    public void showErrorMessage(String errorMessage) {
        Toasty.error(this, errorMessage).show();
    }

    public void showErrorMessage(int resourceId) {
        Toasty.error(this, getString(resourceId)).show();
    }

    public void showSuccessMessage(String message) {
        Toasty.success(this, message).show();
    }

    public void showSuccessMessage(int resourceId) {
        Toasty.success(this, getString(resourceId)).show();
    }

    public void showInfoMessage(String message) {
        Toasty.info(this, message).show();
    }

    public void showInfoMessage(int resourceId) {
        Toasty.info(this, getString(resourceId)).show();
    }

}
