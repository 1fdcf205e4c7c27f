package com.fenvonix.messenger;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import com.fenvonix.messenger.utils.SharedPreferenceUtils;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the server stand-in (stubs/server) for a test class, and talks to it as another client. */
public class TestServer {

    /**
     * Must equal Const.SERVER_URL, since the app under test connects there.
     */
    public static final String URL = "http://localhost:3000/";
    private static Process process;
    /**
     * Appended by the reader thread and read by tests, hence a concurrent list.
     */
    public static final List<String> links = new CopyOnWriteArrayList<>();

    public static void start() throws Exception {
        // stderr is merged, so one reader sees all output.
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/index.js").redirectErrorStream(true);
        builder.environment().put("PORT", "3000");
        process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening")) ;
        // Keeps draining the output so the process never stalls on a full pipe. It keeps each link
        // after the 9-character "confirm: " prefix.
        new Thread(() -> out.lines().filter(l -> l.startsWith("confirm: ")).forEach(l -> links.add(l.substring(9)))).start();
    }

    public static void stop() throws Exception {
        process.destroy();
        // Waits for the exit so a following start doesn't race the old process for the port.
        process.waitFor();
    }

    /** Runs the main looper until the condition holds, 15 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 50 ms is 15 s. Each round advances the looper's clock and also sleeps in
        // real time, so network threads get to run.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A condition still false after the limit fails the test here.
        assertTrue(condition.call());
    }

    /** Clicks as a user does: ButterKnife takes a click only once the looper ran since the last one. */
    public static void click(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String request(String method, String path, String body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        // The header is sent even when it is "".
        connection.setRequestProperty("token", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        // "\\A" reads the whole body as one token. An empty body gives "". A non-2xx answer throws
        // from getInputStream.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Registers an account and returns the link that confirms it. */
    public static String register(String name, String email) throws Exception {
        // Counts links first, then waits for one more. The new link, minus URL, is the confirming
        // path.
        int before = links.size();
        request("POST", "registration", new JSONObject().put("name", name).put("email", email).put("password", "secret").toString(), "");
        await(() -> links.size() > before);
        return links.get(links.size() - 1).substring(URL.length());
    }

    /** Another client's socket, its handshake sent with that session token. */
    public static Socket socket(String token) throws Exception {
        Socket socket = IO.socket(URL);
        CountDownLatch connected = new CountDownLatch(1);
        socket.on(Socket.EVENT_CONNECT, args -> {
            // The token is spliced into the JSON by hand. The handshake goes out on every connect,
            // including reconnects.
            socket.emit("handshake", "{\"token\":\"" + token + "\"}");
            connected.countDown();
        });
        socket.connect();
        // Fails the test if no connection within 10 s.
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        return socket;
    }

    /** Creates a room on the server, as the given members would, and returns it. */
    public static JSONObject room(String name, boolean group, JSONObject... members) throws Exception {
        JSONArray ids = new JSONArray();
        // Only the members' ids are sent.
        for (JSONObject member : members) ids.put(new JSONObject().put("id", member.getString("id")));
        return new JSONObject(request("POST", "rooms", new JSONObject().put("name", name).put("group", group).put("members", ids).toString(), ""));
    }

    /** Registers the sound that the screens play (Robolectric's MediaPlayer knows no data otherwise). */
    public static void registerSound() {
        // Duration 100 ms, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.fenvonix.messenger/" + R.raw.intuition),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Signs a new account in the way the sign-in screen leaves it: session token, id, name and email stored. */
    public static JSONObject signIn(String name) throws Exception {
        // nanoTime makes the email differ per call, so repeated sign-ins don't collide on the
        // server.
        JSONObject user = user(name, name.toLowerCase() + System.nanoTime() + "@example.com");
        SharedPreferenceUtils preferences = SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
        for (String key : new String[]{"token", "id", "name", "email"}) preferences.setValue(key, user.getString(key));
        return user;
    }

    /** A confirmed account, signed in: its login answer (id, name, email, token). */
    public static JSONObject user(String name, String email) throws Exception {
        // Opening the confirmation path confirms the account. Login comes after it.
        request("GET", register(name, email), null, "");
        return new JSONObject(request("POST", "login", new JSONObject().put("email", email).put("password", "secret").toString(), ""));
    }
}
