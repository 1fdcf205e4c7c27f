package com.fenvonix.messenger.data;

/**
 * A message kept in the local database (Cupboard entity); date holds the message's time.
 */
public class LocalMessageModel {

    public Long _id;
    private boolean file;
    private boolean read;
    private String text;
    private String room;
    private UserModel sender;
    private String date;

    public LocalMessageModel() {
    }

    public LocalMessageModel(boolean file, boolean read, String text, String room, UserModel sender, String date) {
        this.file = file;
        this.read = read;
        this.text = text;
        this.room = room;
        this.sender = sender;
        this.date = date;
    }

    public boolean isFile() {
        return file;
    }

    public String getText() {
        return text;
    }

    public String getRoom() {
        return room;
    }

    public UserModel getSender() {
        return sender;
    }

    public String getDate() {
        return date;
    }
}
