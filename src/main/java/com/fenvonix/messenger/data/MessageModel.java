package com.fenvonix.messenger.data;

/**
 * A chat message: time in epoch seconds (or a day's label on a date row, whose sender id is "0"),
 * the room's id and whether the text is a file's link.
 */
public class MessageModel {

    private String text;
    private String time;
    private UserModel sender;
    private String room;
    private boolean file;

    public MessageModel() {
    }

    public MessageModel(boolean file, String time, UserModel sender, String text, String room) {
        this.file = file;
        this.time = time;
        this.sender = sender;
        this.text = text;
        this.room = room;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public UserModel getSender() {
        return sender;
    }

    public void setSender(UserModel sender) {
        this.sender = sender;
    }

    public String getRoom() {
        return room;
    }

    public boolean isFile() {
        return file;
    }
}
