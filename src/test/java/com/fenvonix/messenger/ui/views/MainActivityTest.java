/*
 * Robolectric tests for MainActivity, its presenter and ConversationsAdapter, run against the
 * TestServer that is started once for the class. Before each test TestServer.registerSound and
 * signIn("Me") run, and the test opens the local Cupboard database. Other users are created on the
 * server and talk through their own sockets via send(), while checks read the list's first row
 * with row() and the intent that opened ChatActivity with opened(). The @After hook destroys
 * whatever activity start() last stored in controller.
 */
package com.fenvonix.messenger.ui.views;

import static com.fenvonix.messenger.TestServer.await;
import static com.fenvonix.messenger.TestServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvonix.messenger.App;
import com.fenvonix.messenger.R;
import com.fenvonix.messenger.TestServer;
import com.fenvonix.messenger.data.BaseResponseModel;
import com.fenvonix.messenger.data.LocalMessageModel;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.db.CupboardDbHelper;
import com.fenvonix.messenger.ui.adapters.ConversationsAdapter;
import com.fenvonix.messenger.utils.SharedPreferenceUtils;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    /**
     * JSON of the user signed in before each test; its id is used to query the server's rooms and
     * it is a member of the rooms the tests create.
     */
    private JSONObject me;
    /**
     * Connection from CupboardDbHelper for the application, used to seed and check stored rooms
     * and messages directly.
     */
    private SQLiteDatabase db;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    @Before
    public void signIn() throws Exception {
        TestServer.registerSound();
        me = TestServer.signIn("Me");
        db = CupboardDbHelper.getConnection(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /**
     * A fresh view for position 0 is built on each call, so the id only picks which TextView of
     * the first row is read; no other row is ever inspected.
     */
    private static String row(MainActivity activity, int id) {
        View row = activity.lvConversations.getAdapter().getView(0, null, activity.lvConversations);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RoomModel opened(MainActivity activity) {
        // Unlike peek, getNext removes the intent, so each started activity can be checked only
        // once; the room arrives as a Gson-encoded JSON string under the room extra.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        return new Gson().fromJson(next.getStringExtra("room"), RoomModel.class);
    }

    private static void send(Socket socket, JSONObject room, String text) throws Exception {
        // The payload goes out as a JSON string, not an object, holding the text and the whole
        // room JSON.
        socket.emit("message", new JSONObject().put("message", text).put("room", room).toString());
    }

    @Test
    public void listShowsTheServersRoomsStoresThemAndOpensOne() throws Exception {
        JSONObject bob = TestServer.user("Bob", "bob" + System.nanoTime() + "@example.com");
        JSONObject room = TestServer.room("", false, me, bob);
        Socket socket = TestServer.socket(bob.getString("token"));
        // Two messages make the expected count 2; the long one is sent last, so it becomes the
        // preview.
        send(socket, room, "stickers/cat.png");
        send(socket, room, "a message longer than thirty characters in all");
        // Waits until the server's room list for me holds the second message, so the activity
        // finds both messages when it loads rather than racing them.
        await(() -> TestServer.request("GET", "rooms?userId=" + me.optString("id"), null, "").contains("thirty"));
        MainActivity activity = start();
        await(() -> activity.lvConversations.getCount() == 1 && row(activity, R.id.tvName).equals("Bob"));
        assertEquals("B", row(activity, R.id.tvFirstLetterName));
        // "a message longer than thirty c" is exactly 30 characters, so the preview is cut to 30
        // and an ellipsis added.
        assertEquals("a message longer than thirty c…", row(activity, R.id.tvLastMessage));
        assertEquals("2", row(activity, R.id.tvCount));
        // Rooms fetched from the server are also written locally; the stored copy lists Bob as its
        // first member.
        RoomModel stored = cupboard().withDatabase(db).query(RoomModel.class).withSelection("id = ?", room.getString("id")).get();
        assertEquals("Bob", stored.getMembers().get(0).getName());
        socket.disconnect();

        // Clicking a row view built by the adapter runs its listener, which opens ChatActivity for
        // that room.
        activity.lvConversations.getAdapter().getView(0, null, activity.lvConversations).performClick();
        assertEquals(room.getString("id"), opened(activity).getId());
    }

    @Test
    public void searchOpensAOneToOneChatAndBackLeavesTheSearch() throws Exception {
        String email = "zed" + System.nanoTime() + "@example.com";
        JSONObject zed = TestServer.user("Zed", email);
        MainActivity activity = start();
        // A query with no match: the progress bar hides again and the results list stays gone.
        activity.etSearch.setText("nobody-at-all");
        activity.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> activity.pbSearch.getVisibility() == View.GONE);
        assertEquals(View.GONE, activity.rvSearch.getVisibility());

        activity.etSearch.setText(email);
        activity.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching by the exact email yields one result; clicking it opens a chat whose room
        // holds only Zed.
        await(() -> activity.rvSearch.getChildCount() == 1);
        click(activity.rvSearch.getChildAt(0));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        RoomModel room = opened(activity);
        assertEquals(1, room.getMembers().size());
        assertEquals(zed.getString("id"), room.getMembers().get(0).getId());

        // The first Back only closes the search results; the second finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.rvSearch.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newGroupOpensIt() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_new_group);
        // The dialog's custom frame holds the name field as its first child.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("Team");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        RoomModel room = opened(activity);
        assertEquals("Team", room.getName());
        // A new group starts with no members at all.
        assertTrue(room.isGroup() && room.getMembers().isEmpty());
    }

    @Test
    public void liveMessagesRefreshTheListAndTheNoticeFollowsTheConnection() throws Exception {
        JSONObject bob = TestServer.user("Bob", "bob" + System.nanoTime() + "@example.com");
        JSONObject room = TestServer.room("", false, me, bob);
        MainActivity activity = start();
        // Waits for the app's own socket to connect, or Bob's message could go out before the
        // activity is listening.
        await(() -> App.getSocket().connected());
        Socket socket = TestServer.socket(bob.getString("token"));
        send(socket, room, "first");
        await(() -> activity.lvConversations.getCount() == 1 && row(activity, R.id.tvLastMessage).equals("first"));
        // The sound of the first message plays to its end before the second arrives; the player
        // then fails as a device's does when used in a wrong state.
        shadowOf((MediaPlayer) ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mainPresenter"), "player"))
                .setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Moves the main looper's clock on by one second without real waiting, so work due within
        // that time runs now.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        send(socket, room, "second");
        // The same row now shows the second text with a count of 2.
        await(() -> row(activity, R.id.tvLastMessage).equals("second") && row(activity, R.id.tvCount).equals("2"));
        socket.disconnect();

        // Stopping the server drops the app's socket and shows the disconnect notice; a search
        // made then fails with Network error, and restarting the server hides the notice once the
        // socket reconnects.
        TestServer.stop();
        await(() -> activity.tvDisconnect.getVisibility() == View.VISIBLE);
        ShadowToast.reset();
        activity.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> "Network error".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.start();
        await(() -> activity.tvDisconnect.getVisibility() == View.GONE);
    }

    @Test
    public void updatingOneConversationKeepsTheOthersAndItsMembers() {
        Gson gson = new Gson();
        List<RoomModel> rooms = new ArrayList<>();
        // Gson's lenient parsing accepts the single quotes and unquoted names.
        rooms.add(gson.fromJson("{id:'a',name:'A',members:[{id:'1'}]}", RoomModel.class));
        rooms.add(gson.fromJson("{id:'b',name:'B',members:[{id:'2'}]}", RoomModel.class));
        ConversationsAdapter adapter = new ConversationsAdapter(start(), rooms);
        // The update carries no members; the adapter replaces room b in place, leaving room a
        // untouched and keeping b's old member list.
        adapter.updateConversation(gson.fromJson("{id:'b',name:'New'}", RoomModel.class));
        assertEquals("A", ((RoomModel) adapter.getItem(0)).getName());
        assertEquals("New", ((RoomModel) adapter.getItem(1)).getName());
        assertEquals("2", ((RoomModel) adapter.getItem(1)).getMembers().get(0).getId());
    }

    @Test
    public void pushTokenReachesTheServerAndTheChannelExists() throws Exception {
        MainActivity activity = start();
        // A LOG entry starting with the BaseResponseModel class name is taken as the sign that the
        // push token request got its reply.
        await(() -> ShadowLog.getLogsForTag("LOG").stream().anyMatch(log -> log.msg.startsWith(BaseResponseModel.class.getName())));
        // The messages notification channel must exist once the activity has started.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("messages"));
    }

    @Test
    public void storedRoomsShowAndLogoutDeletesThemAndTheSession() throws Exception {
        // Seeds one stored group room and one message in it, with no matching room on the server.
        cupboard().withDatabase(db).put(new Gson().fromJson("{id:'old',name:'Stored',group:true,members:[],message:''}", RoomModel.class));
        cupboard().withDatabase(db).put(new LocalMessageModel(false, true, "hi", "old", null, "1"));
        MainActivity activity = start();
        // The server has no room for this user: the stored one stays on screen.
        Thread.sleep(300);
        // Runs the main-thread work that the background load posted during the sleep.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Stored", row(activity, R.id.tvName));
        // Logout must clear both tables and the token and send the user back to LoginActivity.
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(cupboard().withDatabase(db).query(RoomModel.class).get());
        assertNull(cupboard().withDatabase(db).query(LocalMessageModel.class).get());
        assertEquals("", SharedPreferenceUtils.getInstance(activity).getStringValue("token", ""));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A LoginActivity built after logout must not move on by itself, showing no session is
        // left to sign in with.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        // A second user signs in on the same device: the shared socket now carries that user's session.
        controller.pause().stop().destroy();
        JSONObject two = TestServer.signIn("Two");
        JSONObject three = TestServer.user("Three", "three" + System.nanoTime() + "@example.com");
        // The room joins Two and Three, so a message from Three reaches this list only if the app
        // now runs as Two.
        JSONObject room = TestServer.room("", false, two, three);
        // start() overwrites controller, which is why the first activity was destroyed by hand
        // above; @After then destroys this one.
        MainActivity next = start();
        // Waiting for the connection too keeps Three's message from going out before the app's
        // socket listens.
        await(() -> next.lvConversations.getCount() == 1 && App.getSocket().connected());
        Socket socket = TestServer.socket(three.getString("token"));
        send(socket, room, "only for Two");
        await(() -> row(next, R.id.tvLastMessage).equals("only for Two"));
        socket.disconnect();
    }
}
