package com.fenvonix.messenger.utils;

/**
 * App-wide settings and constants.
 */
public class Const {

    /**
     * The server's address (REST and socket.io); the server stand-in listens here on this machine.
     */
    public static final String SERVER_URL = "http://localhost:3000/";

    /**
     * Where shrunk pictures are written before their upload.
     */
    public static final String TMP_DIR = System.getProperty("java.io.tmpdir");

    /**
     * The two forms of the sign-in screen.
     */
    public enum MODE {
        LOGIN, REGISTRATION
    }

    /**
     * The kinds of file a chat uploads, with the media type sent for each.
     */
    public enum ContentType {
        /**
         * The image type is a wildcard, so it is not one exact format.
         */
        IMAGE("image/*"), AUDIO("audio/mpeg");

        /**
         * Fixed per constant, so it is always non-null.
         */
        public final String mediaType;

        ContentType(String mediaType) {
            this.mediaType = mediaType;
        }
    }
}
