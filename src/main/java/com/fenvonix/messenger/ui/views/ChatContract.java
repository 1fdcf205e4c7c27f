/*
 * Declares the chat screen's model-view-presenter pair: View lists what the screen can show, hide
 * or report, and Presenter lists the user actions and typing, message and connection events the
 * screen forwards. Paired calls such as showTypingLabel and hideTypingLabel, showProgress and
 * hideProgress, or showDisconnectMessage and hideDisconnectMessage let a presenter switch each
 * piece of screen state on and off.
 */
package com.fenvonix.messenger.ui.views;

import android.content.Context;

import com.fenvonix.messenger.data.MessageModel;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.data.SearchModel;
import com.fenvonix.messenger.data.TypingModel;
import com.fenvonix.messenger.ui.base.MvpPresenter;
import com.fenvonix.messenger.ui.base.MvpView;

import java.util.List;

public interface ChatContract {

    /**
     * Besides display calls, the view exposes getters for its Context, room and receiver, so a
     * presenter can read them without holding its own copies.
     */
    interface View extends MvpView {

        void setUpToolbar(String title, String subtitle);

        void showTypingLabel(String text);

        void hideTypingLabel();

        void hideStickersDialog();

        void showStickersDialog();

        void showImagePickerDialog();

        void showVoiceRecorderDialog();

        void showSearchSpinner();

        void showSearchSuggestions(List<SearchModel> users);

        void hideSearchSpinner();

        Context getContext();

        RoomModel getRoom();

        String getReceiver();

        void clearInput();

        void setUpLastMessages(List<MessageModel> messages);

        void addMessageToView(MessageModel messageModel);

        void showMessage(String text);

        void showLoadingDialog();

        void hideLoadingDialog();

        void showDisconnectMessage();

        void hideDisconnectMessage();

        /**
         * Shows the upload's progress, in percent.
         */
        void showProgress(int percentage);

        void hideProgress();

        /**
         * Takes two lists to hand back as the screen's result before the screen closes.
         */
        void sendResultAndFinish(List<MessageModel> leaveMessages, List<RoomModel> leaveRooms);

        void showMembersDialog(List<SearchModel> members);

        void showRenameDialog();

    }

    /**
     * Receives the screen's clicks and text changes plus typing, message and connection events;
     * the contract itself places no order on these calls.
     */
    interface Presenter extends MvpPresenter<View> {

        void onPictureIconClick();

        void onStickerIconClick();

        void onMicIconClick();

        void onRenameGroup(String name);

        void onStartSearch(String s);

        void onMembersDialog();

        void onMemberDelete(SearchModel model);

        /**
         * Carries the local input as plain text, whereas onTyping and onTypingStop below carry a
         * TypingModel.
         */
        void onTypeText(String text);

        void onSearchUserClick(SearchModel user);

        void onMessageSend(String text);

        void onTyping(TypingModel typingModel);

        void onTypingStop(TypingModel typingModel);

        void onNewMessage(MessageModel messageModel);

        /**
         * Takes the path of the picked image file.
         */
        void onUploadImage(String filePath);

        /**
         * Takes the path of the recorded audio file.
         */
        void onUploadAudio(String filePath);

        void onDisconnect();

        void onConnect();
    }

}
