/*
 * Message methods a view exposes so presenters can report errors, successes and information, as
 * text or string resources.
 */
package com.fenvonix.messenger.ui.base;

public interface MvpView {

    void showErrorMessage(String errorMessage);

    void showErrorMessage(int resourceId);

    void showSuccessMessage(String message);

    void showSuccessMessage(int resourceId);

    void showInfoMessage(String message);

    void showInfoMessage(int resourceId);
}
