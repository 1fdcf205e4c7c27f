package com.fenvonix.messenger.data;

/**
 * The body of what the app emits on the socket, sent as a Gson string.
 */
public class SocketRequestModel {

    private String token;
    private String message;
    private UserModel user;
    private RoomModel room;

    public void setToken(String token) {
        this.token = token;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }
}
