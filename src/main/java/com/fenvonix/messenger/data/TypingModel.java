package com.fenvonix.messenger.data;

/**
 * Who types in which room, as the "typing" and "stop typing" socket events carry it.
 */
public class TypingModel {

    private String room;
    private UserModel user;

    public String getRoom() {
        return room;
    }

    public UserModel getUser() {
        return user;
    }
}
