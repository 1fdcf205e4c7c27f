/*
 * Declares both sides of the main screen's presenter pair. View is what the presenter may ask of
 * the screen: its list, the search spinner and results, a loading dialog, the disconnect notice,
 * opening a chat and logging out. Presenter holds the events the screen forwards to it.
 * MainActivity implements View and calls the Presenter methods from its listeners and lifecycle.
 */
package com.fenvonix.messenger.ui.views;

import android.content.Context;

import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.data.SearchModel;
import com.fenvonix.messenger.ui.base.MvpPresenter;
import com.fenvonix.messenger.ui.base.MvpView;

import java.util.List;

/**
 * The view and presenter sides of the main screen: the conversations, the user search and the
 * live connection.
 */
public interface MainContract {

    interface View extends MvpView {

        /**
         * Gives the presenter a Context for resources and storage without tying it to the activity
         * type.
         */
        Context getContext();

        void setUpUserConversations(List<RoomModel> rooms);

        void showSearchSpinner();

        void hideSearchSpinner();

        void showSearchSuggestions(List<SearchModel> users);

        void hideSearchResult();

        void showLoadingDialog();

        void hideLoadingDialog();

        void showDisconnectMessage();

        void hideDisconnectMessage();

        void openConversationActivity(RoomModel room);

        void logout();

    }

    interface Presenter extends MvpPresenter<View> {

        void onResume();

        /**
         * Decides whether back leaves the search results or closes the screen.
         */
        boolean isSearchMode();

        void onStartSearch(String query);

        void onNewUserClick(SearchModel searchModel);

        void onNewGroupCreate(String groupName);

        void onConversationClick(RoomModel roomModel);

        void onLogout();

    }

}
