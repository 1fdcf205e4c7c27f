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
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Starts the server stand-in (stubs/server) for a test class, and talks to it as another client. */
public class TestServer {

    public static final String URL = "http://localhost:3000/";
    private static Process process;
    public static final List<String> links = new CopyOnWriteArrayList<>();

    public static void start() throws Exception {
        ProcessBuilder builder = new ProcessBuilder("node", "stubs/server/index.js").redirectErrorStream(true);
        builder.environment().put("PORT", "3000");
        process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("listening")) ;
        new Thread(() -> out.lines().filter(l -> l.startsWith("confirm: ")).forEach(l -> links.add(l.substring(9)))).start();
    }

    public static void stop() throws Exception {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper until the condition holds, 15 s at most. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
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
        connection.setRequestProperty("token", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        }
    }

    /** Registers an account and returns the link that confirms it. */
    public static String register(String name, String email) throws Exception {
        int before = links.size();
        request("POST", "registration", new JSONObject().put("name", name).put("email", email).put("password", "secret").toString(), "");
        await(() -> links.size() > before);
        return links.get(links.size() - 1).substring(URL.length());
    }

    /** A confirmed account, signed in: its login answer (id, name, email, token). */
    public static JSONObject user(String name, String email) throws Exception {
        request("GET", register(name, email), null, "");
        return new JSONObject(request("POST", "login", new JSONObject().put("email", email).put("password", "secret").toString(), ""));
    }
}
