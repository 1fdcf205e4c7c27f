/*
 * Lifecycle contract a presenter follows, typed by the view it attaches to.
 */
package com.fenvonix.messenger.ui.base;

public interface MvpPresenter<V extends MvpView> {

    void viewIsReady();
    void destroy();
    void onBackPressed();

    void attachView(V view);
    void detachView();

}
