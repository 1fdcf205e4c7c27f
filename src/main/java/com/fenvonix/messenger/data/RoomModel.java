package com.fenvonix.messenger.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A conversation, one-to-one or a group, as the server lists it (time in UTC) and as it is kept
 * in the local database (Cupboard entity).
 */
public class RoomModel {

    public Long _id;
    private String id;
    private String name;
    // "group" is an SQL keyword, so the column takes another name than the JSON field.
    @SerializedName("group")
    private boolean isGroup;
    private List<UserModel> members;
    private String message;
    private String time;
    private int unread;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        this.isGroup = group;
    }

    public List<UserModel> getMembers() {
        return members;
    }

    public void setMembers(List<UserModel> members) {
        this.members = members;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
