/*
 * Runs one chat room screen: it shows stored and recent messages, sends text, typing, image and
 * audio messages, and manages group members through the view. viewIsReady must run first, because
 * it sets the socket, room, Gson, user id and database that most other methods read. Socket events
 * reach onNewMessage, onTyping and onTypingStop, which drop anything for another room. Messages
 * are cached in a local SQLite table through Cupboard. Images are shrunk and audio is converted to
 * MP3 before both go through sendFile, which does a multipart upload and reports progress to the
 * view.
 */
package com.fenvonix.messenger.ui.presenters;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;

import cafe.adriel.androidaudioconverter.AndroidAudioConverter;
import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;

import com.google.gson.Gson;
import com.fenvonix.messenger.App;
import com.fenvonix.messenger.R;
import com.fenvonix.messenger.data.BaseResponseModel;
import com.fenvonix.messenger.data.LocalMessageModel;
import com.fenvonix.messenger.data.MessageModel;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.data.SearchModel;
import com.fenvonix.messenger.data.SocketRequestModel;
import com.fenvonix.messenger.data.TypingModel;
import com.fenvonix.messenger.data.UserModel;
import com.fenvonix.messenger.db.CupboardDbHelper;
import com.fenvonix.messenger.network.ProgressRequestBodyObservable;
import com.fenvonix.messenger.network.Service;
import com.fenvonix.messenger.ui.base.BasePresenter;
import com.fenvonix.messenger.ui.views.ChatContract;
import com.fenvonix.messenger.utils.Const;
import com.fenvonix.messenger.utils.SharedPreferenceUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.schedulers.Schedulers;
import io.socket.client.Ack;
import io.socket.client.Socket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.nl2312.rxcupboard2.RxCupboard;
import nl.nl2312.rxcupboard2.RxDatabase;
import nl.qbusict.cupboard.CupboardFactory;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ChatPresenter extends BasePresenter<ChatContract.View> implements ChatContract.Presenter {


    /**
     * Delay in milliseconds, as used by Handler.postDelayed, with no keystrokes before "stop
     * typing" is emitted.
     */
    private static final int TYPING_TIMER_LENGTH = 2000;

    private Socket mSocket;

    private boolean isConnected;

    private Handler mTypingHandler = new Handler();
    /**
     * True from the first "typing" emit until onTypingTimeout emits "stop typing", so a burst of
     * keystrokes sends only one "typing" event.
     */
    private boolean mTyping = false;

    /**
     * Both lists are handed back to the view by onBackPressed.
     */
    private List<MessageModel> messages = new ArrayList<>();
    private List<RoomModel> rooms = new ArrayList<>();

    String userId;
    private Gson gson;
    RoomModel room;
    private RxDatabase rxDatabase;

    SQLiteDatabase db;

    private MediaPlayer player;
    /**
     * Posted on mTypingHandler by onTypeText and re-posted on every keystroke, so it only runs
     * once typing has paused for TYPING_TIMER_LENGTH.
     */
    private Runnable onTypingTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mTyping) return;

            mTyping = false;
            SocketRequestModel model = new SocketRequestModel();
            model.setRoom(room);
            // The stop payload carries only the room, while the "typing" payload also carries the
            // user.
            mSocket.emit("stop typing", gson.toJson(model));
        }
    };


    @Override
    public void viewIsReady() {
        mSocket = App.getSocket();

        room = getView().getRoom();

        // A non-group room with at most one member is titled with its first member's name, and any
        // other room uses its own name; get(0) needs at least one member, so an empty member list
        // throws here.
        String roomName = !room.isGroup() && room.getMembers().size() <= 1 ? room.getMembers().get(0).getName() : room.getName();
        getView().setUpToolbar(roomName, "");

        gson = new Gson();
        userId = SharedPreferenceUtils.getInstance(getView().getContext()).getStringValue("id", "");
        // The helper is built with the context before the static getConnection call, and the
        // instance itself is not kept.
        new CupboardDbHelper(getView().getContext());
        db = CupboardDbHelper.getConnection(getView().getContext());
        rxDatabase = RxCupboard.withDefault(db);

        // Needs db and rxDatabase from the lines above, so it must stay after them.
        loadLastMessages();
        if (!mSocket.connected()) {
            getView().showDisconnectMessage();
        }
        // Announces the user in this room on open; onNewMessage repeats it after each incoming
        // message.
        sendReadMessage();


        if(player == null) {
            // The player is created once; when playback completes, the listener stops and releases
            // it.
            player = MediaPlayer.create(getView().getContext(), R.raw.intuition);
            player.setOnCompletionListener(mediaPlayer -> {
                player.stop();
                player.release();
            });
        }

    }

    @Override
    public void onTypeText(String text) {
        // While disconnected, keystrokes neither emit events nor change mTyping.
        if (!mSocket.connected()) return;
        SocketRequestModel model = new SocketRequestModel();
        model.setUser(new UserModel(userId));
        model.setRoom(room);
        if (!mTyping) {
            mTyping = true;
            mSocket.emit("typing", gson.toJson(model));
        }
        // Removing the pending timeout before re-posting restarts the countdown; for example,
        // keystrokes at 0, 500 and 1500 ms give one "typing" at 0 ms and "stop typing" at about
        // 3500 ms.
        mTypingHandler.removeCallbacks(onTypingTimeout);
        mTypingHandler.postDelayed(onTypingTimeout, TYPING_TIMER_LENGTH);

    }

    @Override
    public void onMessageSend(String messageText) {
        // Only the exact empty string is ignored, so whitespace-only text is still sent.
        if(!messageText.equals("")){
            try{
                // The view receives the message when the server echoes it through onNewMessage.
                SocketRequestModel model = new SocketRequestModel();
                model.setMessage(messageText);
                model.setUser(new UserModel(userId));
                model.setRoom(room);
                mSocket.emit("message", gson.toJson(model), new Ack() {
                    @Override
                    public void call(Object... args) {
                        // The acknowledgement is only logged, and it reads args[0], so it expects
                        // the server to pass at least one argument.
                        Log.d("LOG", "ACK CB: " + args[0]);
                    }
                });
                // The input is cleared right after the emit, without waiting for the
                // acknowledgement.
                getView().clearInput();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onNewMessage(MessageModel message) {
        // Compares the message's room id with the open room; messages for other rooms are neither
        // shown nor stored.
        if(message.getRoom().equals(room.getId())){
            getView().addMessageToView(message);
            // Built with the same argument order as in loadLastMessages, so both paths store rows
            // in the same form.
            LocalMessageModel local = new LocalMessageModel(message.isFile(), true, message.getText(), message.getRoom(), message.getSender(), message.getTime());
            CupboardFactory.cupboard().withDatabase(db).put(local);
            sendReadMessage();
        }

    }

    @Override
    public void onTyping(TypingModel typingModel) {
        // Only other users in this room trigger the label; the user's own typing events are
        // ignored.
        if(typingModel.getRoom().equals(room.getId()) && !typingModel.getUser().getId().equals(userId)){
            getView().showTypingLabel(typingModel.getUser().getName());
        }
    }

    @Override
    public void onTypingStop(TypingModel typingModel) {
        // Unlike onTyping, this does not check the sender, so any stop event for this room hides
        // the label.
        if(typingModel.getRoom().equals(room.getId())){
            getView().hideTypingLabel();
        }
    }

    @Override
    public void onStickerIconClick() {
        getView().showStickersDialog();
    }

    @Override
    public void onPictureIconClick() {
        getView().showImagePickerDialog();
    }

    @Override
    public void onMicIconClick() {
        getView().showVoiceRecorderDialog();
    }

    @Override
    public void onDisconnect() {
        getView().showDisconnectMessage();
    }

    @Override
    public void onConnect() {
        getView().hideDisconnectMessage();
    }

    @Override
    public void onRenameGroup(String newTitle) {
        // Empty titles are rejected locally with no network call.
        if(newTitle.equals("")){
            getView().showErrorMessage(R.string.chat_text_empty_group_title);
        }else{
            Service.renameGroup(newTitle, room.getId(), new Service.NetworkCallback<BaseResponseModel>() {
                @Override
                public void onSuccess(BaseResponseModel data) {
                    if(data.getCode() == 200){
                        getView().showSuccessMessage(R.string.chat_text_renamed_group);
                        // On code 200 the toolbar title is taken from the response's msg field,
                        // not from newTitle.
                        getView().setUpToolbar(data.getMsg(), "");
                    }else{
                        getView().showErrorMessage(R.string.chat_text_fail_to_rename_group);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    getView().showErrorMessage(R.string.all_text_network_error);
                }
            });
        }
    }

    @Override
    public void onStartSearch(String query) {
        getView().showSearchSpinner();
        // The spinner is hidden on both success and error; an empty result simply shows no
        // suggestions.
        Service.findUserByEmail(query, new Service.NetworkCallback<List<SearchModel>>() {
            @Override
            public void onSuccess(List<SearchModel> data) {
                getView().hideSearchSpinner();
                if(data.size() > 0){
                    getView().showSearchSuggestions(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                getView().hideSearchSpinner();
                getView().showErrorMessage(R.string.all_text_network_error);
            }
        });
    }

    @Override
    public void onSearchUserClick(SearchModel item) {
        Service.addUserToGroup(item.getId(), room.getId(), new Service.NetworkCallback<BaseResponseModel>() {
            @Override
            public void onSuccess(BaseResponseModel data) {
                // Any response code other than 200 counts as failure, even when the request itself
                // succeeded.
                if(data.getCode() == 200){
                    getView().showSuccessMessage(R.string.chat_text_user_was_added);
                }else{
                    getView().showErrorMessage(R.string.chat_text_fail_add_user);
                }
            }

            @Override
            public void onError(Throwable t) {
                getView().showErrorMessage(R.string.all_text_network_error);
            }
        });
    }

    @Override
    public void onMembersDialog() {
        getView().showLoadingDialog();
        Service.getGroupMembers(room.getId(), new Service.NetworkCallback<List<SearchModel>>() {
            @Override
            public void onSuccess(List<SearchModel> data) {
                getView().hideLoadingDialog();
                // A list of zero or one entries shows the no-members error; otherwise the current
                // user is filtered out, so three members including the user show two in the
                // dialog.
                if(data.size() > 1){
                    // fromIterable with no scheduler emits on the calling thread, so the dialog is
                    // shown within this callback.
                    Observable.fromIterable(data)
                            .filter(searchModel ->  !searchModel.getId().equals(userId))
                            .toList()
                            .subscribe(members -> {
                                getView().showMembersDialog(members);
                            });
                }else{
                    getView().showErrorMessage(R.string.chat_text_group_no_members);
                }
            }

            @Override
            public void onError(Throwable t) {
                getView().hideLoadingDialog();
                getView().showErrorMessage(R.string.all_text_network_error);
            }
        });
    }

    @Override
    public void onMemberDelete(SearchModel item) {
        getView().showLoadingDialog();
        Service.deleteMemberFromGroup(room.getId(), item.getId(), new Service.NetworkCallback<BaseResponseModel>() {
            @Override
            public void onSuccess(BaseResponseModel data) {
                getView().hideLoadingDialog();
                // As in the other group calls, only code 200 counts as success.
                if(data.getCode() == 200){
                    getView().showSuccessMessage(R.string.chat_text_user_was_deleted);
                }else{
                    getView().showErrorMessage(R.string.chat_text_fail_delete_user);
                }
            }

            @Override
            public void onError(Throwable t) {
                getView().hideLoadingDialog();
                getView().showErrorMessage(R.string.all_text_network_error);
            }
        });
    }

    private void sendReadMessage(){
        SocketRequestModel model = new SocketRequestModel();
        model.setUser(new UserModel(userId));
        model.setRoom(room);
        // Emits "join" with the user and room.
        mSocket.emit("join", gson.toJson(model));
    }

    private void loadLastMessages(){
        // Asks the server for up to 100 recent messages of this room, while the local query below
        // runs independently of this request.
        Service.loadLastMessages(room.getId(), 100, new Service.NetworkCallback<List<MessageModel>>() {
            @Override
            public void onSuccess(List<MessageModel> messages) {
                if(messages.size() > 0){
                    // A server message counts as new only when no local row has the same date and
                    // room, so two different messages with the same time in one room are treated
                    // as one.
                    Observable.fromIterable(messages).filter(messageModel ->
                            CupboardFactory.cupboard()
                            .withDatabase(db)
                            .query(LocalMessageModel.class)
                            .withSelection("date = ? AND room = ?", messageModel.getTime(), messageModel.getRoom())
                            .get() == null)
                    .subscribe(newMessage -> {
                        LocalMessageModel model = new LocalMessageModel(newMessage.isFile(), true, newMessage.getText(), newMessage.getRoom(), newMessage.getSender(), newMessage.getTime());
                        CupboardFactory.cupboard().withDatabase(db).put(model);
                        // Each new message is saved before it is added to the view, so a later
                        // load finds it locally and skips it.
                        getView().addMessageToView(newMessage);
                    });

                }
            }

            // Network failures are ignored here, so the view keeps only the locally stored
            // history.
            @Override
            public void onError(Throwable t) {

            }
        });

        // Reads every stored row for this room, maps each to a MessageModel and hands the whole
        // list to the view in one call.
        rxDatabase.query(rxDatabase.buildQuery(LocalMessageModel.class)
                .withSelection("room = ?", room.getId()))
                .map(localMessageModel -> new MessageModel(localMessageModel.isFile(), localMessageModel.getDate(), localMessageModel.getSender(), localMessageModel.getText(), localMessageModel.getRoom()))
                .toList()
                .subscribe(messageModels -> {
                    getView().setUpLastMessages(messageModels);
                });
    }

    @Override
    public void onUploadImage(String filePath) {
        // If compression fails, compressImage returns "" after telling the user, and nothing is
        // sent.
        String path = compressImage(filePath);
        // Because compressImage returns the original path for narrow images, they are sent without
        // a copy.
        if(!path.equals("")){
            sendFile(new File(path), Const.ContentType.IMAGE);
        }
    }

    /**
     * Returns the path of a JPEG copy when the image is wider than 1920 px. Otherwise it returns
     * the original path, and "" on any exception, which it reports to the view. It also shows
     * progress 0 before decoding.
     */
    private String compressImage(String filePath){
        try{
            getView().showProgress(0);
            // BitmapFactory.decodeFile returns null for a file it cannot decode, and the resulting
            // exception is caught below, so the method returns "".
            Bitmap src = BitmapFactory.decodeFile(filePath);
            int originalWidth = src.getWidth();
            int originalHeight = src.getHeight();

            // Only width is checked; a tall, narrow image of any height is sent at its original
            // size.
            if(originalWidth > 1920){
                final int destWidth = 1920;//or the width you need

                // The name has one-second resolution, so two compressions in the same second write
                // to the same file.
                String imageName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // Height keeps the aspect ratio: a 3840 x 2160 image gives ratio 2.0 and a 1920 x
                // 1080 copy.
                float ratio = (float) originalWidth / destWidth;
                int destHeight = (int) (originalHeight / ratio);
                Bitmap out = Bitmap.createScaledBitmap(src, destWidth, destHeight, false);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // JPEG quality 50; the whole encoded image is held in memory before it is written.
                out.compress(Bitmap.CompressFormat.JPEG, 50, bytes);


                File outputMediaFile = new File(Const.TMP_DIR + "/" + imageName + "_compressed.jpg");
                // createNewFile returns false if the file already exists, and the result is not
                // checked; the stream below then overwrites the file.
                outputMediaFile.createNewFile();

                // try-with-resources closes the stream even if write fails, and the outer catch
                // then reports the error.
                try (FileOutputStream fo = new FileOutputStream(outputMediaFile)) {
                    fo.write(bytes.toByteArray());
                }
                return outputMediaFile.getAbsolutePath();
            }else{
                Log.d("COMPRESS", "ERROR");
                return filePath;
            }
        }catch (Exception e){
            e.printStackTrace();
            getView().hideProgress();
            getView().showErrorMessage(R.string.chat_text_error_while_send_image);
        }

        return "";
    }

    @Override
    public void onUploadAudio(String filePath) {
        File sourceAudioFile = new File(filePath);

        // The converter calls back once conversion has finished or failed.
        IConvertCallback callback = new IConvertCallback() {
            @Override
            public void onSuccess(File convertedFile) {
                sendFile(convertedFile, Const.ContentType.AUDIO);
                // sendFile uploads the converted MP3, so after that call the source recording is
                // deleted; on failure it is kept.
                App.getStorage().deleteFile(filePath);
            }
            @Override
            public void onFailure(Exception error) {
                getView().showErrorMessage(R.string.chat_text_error_while_send_audio);
            }
        };

        AndroidAudioConverter.with(getView().getContext())
                .setFile(sourceAudioFile)
                .setFormat(AudioFormat.MP3)
                .setCallback(callback)
                .convert();
    }

    private void sendFile(File file, Const.ContentType type){
        // The body reports upload progress through its subject, which the observer below turns
        // into view updates.
        ProgressRequestBodyObservable fileBody = new ProgressRequestBodyObservable(file, 1, type);
        fileBody.getProgressSubject()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DefaultObserver<Float>() {
                    @Override
                    public void onNext(Float percentage) {
                        // Math.round turns the float percentage into the int that showProgress
                        // takes.
                        getView().showProgress(Math.round(percentage));
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showErrorMessage(e.getMessage());
                    }
                    @Override
                    public void onComplete() {
                        getView().hideProgress();
                    }
                });

        // The file goes in the multipart field "file" under its own name.
        MultipartBody.Part body  = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        SocketRequestModel model = new SocketRequestModel();
        // File messages carry empty text; the user and room in the JSON tell the server who sent
        // the file and where.
        model.setMessage("");
        model.setUser(new UserModel(userId));
        model.setRoom(room);

        RequestBody meta = RequestBody.create(MultipartBody.FORM, gson.toJson(model));
        // Success does nothing here, and hiding the progress on success is left to the progress
        // observer's onComplete.
        Service.uploadFile(body, meta, new Service.NetworkCallback<BaseResponseModel>() {
            @Override
            public void onSuccess(BaseResponseModel data) {
            }

            @Override
            public void onError(Throwable t) {
                t.printStackTrace();
                // On failure the progress is hidden here, since the upload did not finish.
                getView().hideProgress();
                getView().showErrorMessage(R.string.all_text_network_error);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base handling and passes both lists to the view, which returns them as
        // the screen result and finishes.
        getView().sendResultAndFinish(messages, rooms);
    }

    @Override
    public void destroy() {
        super.destroy();
        // The socket from App.getSocket() is shared with the main screen, so it stays connected.
        if(player != null){
            // Releases the player created in viewIsReady, if there is one.
            player.release();
        }
    }
}
