package com.fenvonix.messenger.ui.base;

/**
 * Holds the attached view; destroy releases it.
 */
public abstract class BasePresenter<V extends MvpView> implements MvpPresenter<V> {

    private V view;

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void destroy() {
        detachView();
    }
}
