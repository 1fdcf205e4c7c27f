/*
 * Robolectric tests that drive LoginActivity against the shared TestServer: each test builds the
 * activity with start(), types into its fields with fill(), presses Continue through submit() and
 * reads either the toast or the started MainActivity intent. The server runs once for the whole
 * class, so accounts persist between tests and each test needs a fresh address from email(). The
 * @After hook tears down the controller that start() stored, so every test must call start()
 * before it ends.
 */
package com.fenvonix.messenger.ui.views;

import static com.fenvonix.messenger.TestServer.await;
import static com.fenvonix.messenger.TestServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;

import com.fenvonix.messenger.R;
import com.fenvonix.messenger.TestServer;
import com.fenvonix.messenger.utils.SharedPreferenceUtils;

import libs.mjn.prettydialog.PrettyDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Counter mixed into email() so two addresses made within the same nanosecond still differ; it
     * is never reset, so it keeps climbing across tests.
     */
    private static int count;
    private ActivityController<LoginActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    private LoginActivity start() {
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return controller.get();
    }

    private static String email() {
        return "user" + System.nanoTime() + "." + ++count + "@example.com";
    }

    /**
     * Sets all four fields at once, including the name and repeat fields that sign-in mode hides,
     * so each call overwrites whatever an earlier step typed.
     */
    private void fill(LoginActivity activity, String name, String email, String password, String repeat) {
        activity.etName.setText(name);
        activity.etEmail.setText(email);
        activity.etPassword.setText(password);
        activity.etPasswordRepeat.setText(repeat);
    }

    /**
     * Old toasts are cleared first so a stale message cannot satisfy the wait; the result is the
     * newest toast text, or null when MainActivity started without any toast, as the successful
     * sign-in test expects.
     */
    private String submit(LoginActivity activity) throws Exception {
        ShadowToast.reset();
        click(activity.findViewById(R.id.btnContinue));
        await(() -> ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static boolean mainStarted(LoginActivity activity) {
        // peek leaves the intent queued, so this check can run repeatedly inside await without
        // consuming it.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void signInStoresTheUserAndOpensTheMainScreen() throws Exception {
        String email = email();
        // Fetching the link returned by register is what lets this account sign in; signInErrors
        // shows sign-in failing until it is fetched.
        TestServer.request("GET", TestServer.register("Ann", email), null, "");
        LoginActivity activity = start();
        // Name and repeat stay empty because sign-in mode does not use them, so the stored name
        // Ann must come from the server's reply.
        fill(activity, "", email, "secret", "");
        assertNull(submit(activity));
        // After starting MainActivity the login screen also finishes itself.
        assertTrue(mainStarted(activity));
        assertTrue(activity.isFinishing());
        SharedPreferenceUtils preferences = SharedPreferenceUtils.getInstance(activity);
        assertEquals("Ann", preferences.getStringValue("name", ""));
        assertEquals(email, preferences.getStringValue("email", ""));
        assertTrue(!preferences.getStringValue("id", "").isEmpty() && !preferences.getStringValue("token", "").isEmpty());
    }

    @Test
    public void signInErrors() throws Exception {
        String email = email();
        String link = TestServer.register("Bob", email);
        LoginActivity activity = start();
        fill(activity, "", "", "secret", "");
        // The failures are tried in this order: empty fields, a malformed email, an account whose
        // link was not yet fetched, a wrong password, then an unreachable server.
        assertEquals("Fill in every field", submit(activity));
        fill(activity, "", "not an email", "secret", "");
        assertEquals("Wrong email", submit(activity));
        fill(activity, "", email, "secret", "");
        assertEquals("Login failed", submit(activity));
        TestServer.request("GET", link, null, "");
        fill(activity, "", email, "wrong", "");
        assertEquals("Login failed", submit(activity));
        // The finally block restarts the server because the remaining tests of the class need it
        // running.
        TestServer.stop();
        try {
            fill(activity, "", email, "secret", "");
            assertTrue(submit(activity).contains("Failed to connect"));
        } finally {
            TestServer.start();
        }
    }

    @Test
    public void signUpWaitsForTheConfirmationThenSignsIn() throws Exception {
        String email = email();
        LoginActivity activity = start();
        click(activity.tvSignUp);
        fill(activity, "Cid", email, "secret", "secret");
        click(activity.findViewById(R.id.btnContinue));
        // A PrettyDialog stays up while the activity waits, and sign-in attempts made before the
        // link is fetched show Login failed, so no MainActivity starts yet.
        await(() -> ShadowDialog.getLatestDialog() instanceof PrettyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> "Login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!mainStarted(activity));
        // The newest entry in TestServer.links is taken to be this sign-up's link; stripping
        // TestServer.URL leaves the relative path that request expects, and once it is fetched the
        // waiting activity gets through.
        TestServer.request("GET", TestServer.links.get(TestServer.links.size() - 1).substring(TestServer.URL.length()), null, "");
        await(() -> mainStarted(activity));
    }

    @Test
    public void signUpErrors() throws Exception {
        LoginActivity activity = start();
        click(activity.tvSignUp);
        // The mismatch is reported although every field is filled; with matching passwords, the
        // empty name then gives the fill-in error.
        fill(activity, "Dan", email(), "secret", "other");
        assertEquals("Passwords do not match", submit(activity));
        fill(activity, "", email(), "secret", "secret");
        assertEquals("Fill in every field", submit(activity));
    }

    @Test
    public void labelsSwitchTheMode() {
        LoginActivity activity = start();
        // Tapping a label switches mode: sign-up shows the name and repeat fields and bolds its
        // own label, sign-in hides them again and moves the bold back.
        click(activity.tvSignUp);
        assertEquals(View.VISIBLE, activity.etName.getVisibility());
        assertEquals(View.VISIBLE, activity.etPasswordRepeat.getVisibility());
        assertEquals(Typeface.BOLD, activity.tvSignUp.getTypeface().getStyle());
        click(activity.tvSignIn);
        assertEquals(View.GONE, activity.etName.getVisibility());
        assertEquals(View.GONE, activity.etPasswordRepeat.getVisibility());
        assertEquals(Typeface.BOLD, activity.tvSignIn.getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, activity.tvSignUp.getTypeface().getStyle());
    }

    @Test
    public void aStoredSessionSignsInAtStart() throws Exception {
        JSONObject user = TestServer.user("Eve", email());
        // A token saved in the application's preferences before the activity is built makes it
        // sign in with no input at all.
        SharedPreferenceUtils.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setValue("token", user.getString("token"));
        LoginActivity activity = start();
        await(() -> mainStarted(activity));
    }
}
