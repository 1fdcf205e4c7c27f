package com.fenvonix.messenger.data;

/**
 * The server's plain answer: a status code (200 on success) and a message.
 */
public class BaseResponseModel {

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
