package com.fenvonix.messenger.data;

/**
 * A user as the server sends it; the login answer adds its status code and the session token.
 */
public class UserModel extends BaseResponseModel {

    private String id;
    private String name;
    private String email;
    private String password;
    private String token;

    public UserModel(String email, String name, String password) {
        this.email = email;
        this.name = name;
        this.password = password;
    }

    public UserModel(String id) {
        this.id = id;
    }

    public UserModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
