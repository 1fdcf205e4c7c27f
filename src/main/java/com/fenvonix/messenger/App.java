package com.fenvonix.messenger;

import android.app.Application;

import com.fenvonix.messenger.utils.Const;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.io.File;
import java.net.URISyntaxException;

/**
 * The application: holds the one socket.io connection that the screens share.
 */
public class App extends Application {

    private static App instance;

    private Socket socket;
    private final Storage storage = new Storage();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    public static Socket getSocket() {
        if (instance.socket == null) {
            try {
                instance.socket = IO.socket(Const.SERVER_URL);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance.socket;
    }

    public static Storage getStorage() {
        return instance.storage;
    }

    /**
     * Files the app writes for itself, such as voice recordings.
     */
    public static class Storage {

        public boolean deleteFile(String path) {
            return new File(path).delete();
        }
    }
}
