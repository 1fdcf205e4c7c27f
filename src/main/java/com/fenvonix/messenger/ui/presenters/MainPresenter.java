/*
 * Drives the main conversation-list screen. viewIsReady attaches socket listeners and connects,
 * then opens the local Cupboard database, sends the push token to the server, prepares the message
 * sound and registers a notification channel. onResume first shows rooms cached in SQLite, then
 * fetches rooms from the server, merges them into the cache and redraws the list. Incoming socket
 * events are parsed with Gson and reposted on the EventListener bus under the same names, so other
 * screens get messages and typing state. onResume, onLogout and the listeners need viewIsReady to
 * have run first, because userId, db, rxDatabase and mSocket are set there.
 */
package com.fenvonix.messenger.ui.presenters;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.fenvonix.messenger.App;
import com.fenvonix.messenger.R;
import com.fenvonix.messenger.data.BaseResponseModel;
import com.fenvonix.messenger.data.EventModel;
import com.fenvonix.messenger.data.LocalMessageModel;
import com.fenvonix.messenger.data.MessageModel;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.data.SearchModel;
import com.fenvonix.messenger.data.SocketRequestModel;
import com.fenvonix.messenger.data.TypingModel;
import com.fenvonix.messenger.data.UserModel;
import com.fenvonix.messenger.db.CupboardDbHelper;
import com.fenvonix.messenger.network.Service;
import com.fenvonix.messenger.ui.base.BasePresenter;
import com.fenvonix.messenger.ui.views.MainContract;
import com.fenvonix.messenger.utils.SharedPreferenceUtils;
import com.fenvonix.messenger.utils.Utils;
import com.trenzlr.eventlistener.EventListener;

import io.reactivex.Observable;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.List;

import nl.nl2312.rxcupboard2.RxCupboard;
import nl.nl2312.rxcupboard2.RxDatabase;
import nl.qbusict.cupboard.CupboardFactory;

import org.json.JSONObject;

public class MainPresenter extends BasePresenter<MainContract.View> implements MainContract.Presenter{


    /**
     * Set by onStartSearch and cleared only by onBackPressed, which uses it to decide whether a
     * back press closes the search results.
     */
    private boolean isSearchMode = false;
    private  Gson gson;
    private MediaPlayer player;

    /**
     * Read from preferences in viewIsReady, with an empty string when no "id" is stored. It tells
     * the user's own messages from others' and removes the user from a created room's members.
     */
    String userId;
    RxDatabase rxDatabase;

    SQLiteDatabase db;

    private Socket mSocket;
    /**
     * Guards onConnect so the handshake is emitted once per connection; onDisconnect and
     * onConnectError reset it so the next connect sends it again.
     */
    private Boolean isConnected = false;

    @Override
    public void viewIsReady() {


        mSocket = App.getSocket();
        gson = new Gson();

        mSocket.on(Socket.EVENT_CONNECT,onConnect);
        mSocket.on(Socket.EVENT_DISCONNECT,onDisconnect);
        mSocket.on(Socket.EVENT_CONNECT_ERROR,onConnectError);
        mSocket.on(Socket.EVENT_CONNECT_TIMEOUT,onConnectError);

        // The socket comes from App and can outlive this presenter. If a handler for these names
        // is already attached, this presenter's handler is not added, and the existing one keeps
        // handling the event. The connect events above have no such check.
        if (!mSocket.hasListeners("message")) {
            mSocket.on("message", onNewMessage);
        }
        if (!mSocket.hasListeners("typing")) {
            mSocket.on("typing", onTyping);
        }
        if (!mSocket.hasListeners("stop typing")) {
            mSocket.on("stop typing", onStopTyping);
        }

        // Listeners are attached before connecting, so the first connect event reaches onConnect.
        mSocket.connect();

        userId = SharedPreferenceUtils.getInstance(getView().getContext()).getStringValue("id","");
        db = CupboardDbHelper.getConnection(getView().getContext());
        rxDatabase =  RxCupboard.withDefault(db);
        // Runs after the preference read because the token is sent under userId.
        sendToken();

        // The player is built once per presenter and kept after a sound finishes, so every later
        // start() call in onNewMessage plays it again.
        if(player ==null){
            player = MediaPlayer.create(getView().getContext(), R.raw.intuition);
        }

        createNotificationChannel();
    }

    private void sendToken() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("LOG", "Refreshed token");

        // The server reply is only logged. A failure is printed and not retried here.
        Service.updateFCMToken(userId, refreshedToken, new Service.NetworkCallback<BaseResponseModel>() {
            @Override
            public void onSuccess(BaseResponseModel response) {
                Log.d("LOG", response.toString());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getView().getContext().getString(R.string.channel_name);
            String description = getView().getContext().getString(R.string.channel_description);
            String CHANNEL_ID = getView().getContext().getString(R.string.notification_channel_id);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getView().getContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onResume() {
        //Load local data
        loadLocalConversations();
        //Refresh data
        loadConversations();
    }

    private void loadConversations() {
        Service.loadUserConversations(userId, new Service.NetworkCallback<List<RoomModel>>() {
            @Override
            public void onSuccess(List<RoomModel> rooms) {
                getView().hideLoadingDialog();
                // An empty server list leaves the cached list on screen. A non-empty one is shown
                // at once and shown again after every room has been written to the cache.
                if(rooms.size()>0){
                    getView().setUpUserConversations(rooms);
                    // Store the fetched rooms locally, updating rooms that already exist
                    Observable.fromIterable(rooms)
                            .map(roomModel -> {
                                // Each room is looked up by id. For a cached row, only time,
                                // message, name and unread are copied, so its other stored fields
                                // stay, and put updates that row rather than adding a second one.
                                // Example: server room "r1" with unread 3 and a cached "r1" with
                                // unread 0 gives the cached row unread 3.
                                RoomModel oldRoom = CupboardFactory.cupboard().withDatabase(db).query(RoomModel.class)
                                        .withSelection("id = ?", roomModel.getId())
                                        .get();
                                if(oldRoom != null){
                                    oldRoom.setTime(roomModel.getTime());
                                    oldRoom.setMessage(roomModel.getMessage());
                                    oldRoom.setName(roomModel.getName());
                                    oldRoom.setUnread(roomModel.getUnread());
                                    CupboardFactory.cupboard().withDatabase(db).put(oldRoom);
                                }else {
                                    CupboardFactory.cupboard().withDatabase(db).put(roomModel);
                                }
                                return roomModel;
                            }).toList()
                            .subscribe(roomLists-> getView().setUpUserConversations(rooms));
                }
            }

            @Override
            public void onError(Throwable e) {
                getView().hideLoadingDialog();
                e.printStackTrace();
            }
        });
    }

    private void loadLocalConversations() {
        // Newest conversations come first because rooms are ordered by time descending.
        rxDatabase.query(rxDatabase.buildQuery(RoomModel.class).orderBy("time desc"))
                .toList()
                .subscribe(rooms -> getView().setUpUserConversations(rooms));
    }

    @Override
    public void onBackPressed() {
        if(isSearchMode){
            isSearchMode = false;
            getView().hideSearchResult();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // The same listener instances attached in viewIsReady are removed, so the shared socket
        // stops calling into this presenter.
        mSocket.off(Socket.EVENT_CONNECT,onConnect);
        mSocket.off(Socket.EVENT_DISCONNECT,onDisconnect);
        mSocket.off(Socket.EVENT_CONNECT_ERROR,onConnectError);
        mSocket.off(Socket.EVENT_CONNECT_TIMEOUT,onConnectError);
        mSocket.off("message",onNewMessage);
        mSocket.off("typing",onTyping);
        mSocket.off("stop typing",onStopTyping);
        if(player != null){
            player.release();
        }
        Log.d("LOG", "destroy");
    }

    private Emitter.Listener onNewMessage = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            try {
                // The payload is expected to be a JSONObject in args[0]. A bad cast or bad JSON is
                // caught below, so one broken message does not stop the listener.
                JSONObject data = (JSONObject) args[0];
                MessageModel message = gson.fromJson(data.toString(),MessageModel.class);
                EventModel socketEvent = new EventModel("onNewMessage");
                socketEvent.setMessage(message);
                EventListener.getInstance().post(socketEvent,
                        "onNewMessage");
                // The sound plays only when someone else sent the message. A full server reload
                // follows so the room preview and unread counts update.
                if (!message.getSender().getId().equals(userId)){
                     player.start();
                }
                loadConversations();
                Log.d("LOG","NEW MESSAGE EVENT"+message.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener onStopTyping = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            Log.d("LOG","stop typing");

            // Unlike onNewMessage, the typing handlers have no try block, so an unexpected payload
            // throws out of call.
            JSONObject data = (JSONObject) args[0];
            TypingModel typing = gson.fromJson(data.toString(),TypingModel.class);
            EventModel typingEvent = new EventModel("onStopTyping");
            typingEvent.setTyping(typing);
            EventListener.getInstance().post(typingEvent,"onStopTyping");
        }
    };

    private Emitter.Listener onTyping = new Emitter.Listener() {

        @Override
        public void call(final Object... args) {
            Log.d("LOG","onTyping");
            JSONObject data = (JSONObject) args[0];
            TypingModel typing = gson.fromJson(data.toString(),TypingModel.class);
            EventModel typingEvent = new EventModel("onTyping");
            typingEvent.setTyping(typing);
            EventListener.getInstance().post(typingEvent,"onTyping");

        }
    };


    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if(!isConnected){
                Log.d("LOG","onConnect");
                SocketRequestModel requestModel = new SocketRequestModel();
                // The handshake sends the stored token as a JSON string, so the server can tie
                // this socket to the user.
                requestModel.setToken(Utils.getToken(getView().getContext()));
                mSocket.emit("handshake",gson.toJson(requestModel));
                EventListener.getInstance().post( "onConnect");
                isConnected = true;
                getView().hideDisconnectMessage();
            }
        }
    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("LOG","onDisconnect");
            EventListener.getInstance().post("onDisconnect");
            getView().showDisconnectMessage();
            isConnected = false;
        }
    };

    /**
     * Handles both connect errors and timeouts. Unlike onDisconnect, it posts no bus event and
     * only shows the disconnect message.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("LOG","onConnectError");
            getView().showDisconnectMessage();
            isConnected = false;
        }
    };


    @Override
    public boolean isSearchMode() {
        return isSearchMode;
    }

    @Override
    public void onStartSearch(String query) {
        // The mode is set before the request returns, so a back press hides results even while the
        // spinner is still showing.
        isSearchMode = true;
        getView().showSearchSpinner();
        Service.findUserByEmail(query, new Service.NetworkCallback<List<SearchModel>>() {
            @Override
            public void onSuccess(List<SearchModel> response) {
                getView().hideSearchSpinner();
                // An empty result hides the spinner and shows nothing, leaving earlier suggestions
                // as they were.
                if(response.size()>0){
                    getView().showSearchSuggestions(response);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                getView().hideSearchSpinner();
                getView().showErrorMessage(R.string.all_text_network_error);
            }
        });
    }

    @Override
    public void onNewUserClick(SearchModel searchModel) {
        // A one-to-one room is sent with two members, the current user and the picked user. For
        // the picked user both id and name are given.
        getView().showLoadingDialog();
        RoomModel roomModel = new RoomModel();
        roomModel.setGroup(false);
        List<UserModel> members = new ArrayList<>();
        members.add(new UserModel(userId));
        members.add(new UserModel(searchModel.getId(),searchModel.getName()));
        roomModel.setMembers(members);

        createRoom(roomModel);
    }

    @Override
    public void onNewGroupCreate(String groupName) {
        getView().showLoadingDialog();
        // A new group starts with only the current user as a member.
        RoomModel roomModel = new RoomModel();
        roomModel.setName(groupName);
        roomModel.setGroup(true);
        List<UserModel> members = new ArrayList<>();
        members.add(new UserModel(userId));
        roomModel.setMembers(members);

        createRoom(roomModel);
    }

    private void createRoom(RoomModel roomModel){

        // Used for both one-to-one rooms and groups. The server's room is opened only on success.
        Service.createGroup(roomModel, new Service.NetworkCallback<RoomModel>() {
            @Override
            public void onSuccess(RoomModel response) {
                getView().hideLoadingDialog();
                // Keep only the other members of the room
                Observable.fromIterable(response.getMembers())
                        .filter(user -> !user.getId().equals(userId))
                        .toList()
                        .subscribe(user->{
                            response.setMembers(user);
                            getView().openConversationActivity(response);
                        });

            }

            @Override
            public void onError(Throwable e) {
                getView().hideLoadingDialog();
                getView().showErrorMessage(R.string.all_text_network_error);
            }
        });
    }

    @Override
    public void onLogout() {
        // Logout clears the cached rooms and messages. subscribe is what starts each delete, and
        // the view's logout is called without waiting for them.
        rxDatabase.deleteAll(RoomModel.class).subscribe();
        rxDatabase.deleteAll(LocalMessageModel.class).subscribe();
        getView().logout();
    }

    @Override
    public void onConversationClick(RoomModel roomModel) {
        String title;
        if(roomModel.getMembers().size()==1){
            title = roomModel.getMembers().get(0).getName();
        }else {
            title = roomModel.getName();
        }
        getView().openConversationActivity(roomModel);
    }
}
