package com.fenvonix.messenger.data;

/**
 * A user found by email, or a member of a group.
 */
public class SearchModel {

    private String id;
    private String name;
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
