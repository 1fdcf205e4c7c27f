package com.fenvonix.messenger.ui.views;

import static com.fenvonix.messenger.TestServer.await;
import static com.fenvonix.messenger.TestServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvonix.messenger.App;
import com.fenvonix.messenger.R;
import com.fenvonix.messenger.TestServer;
import com.fenvonix.messenger.data.LocalMessageModel;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.db.CupboardDbHelper;

import io.socket.client.Socket;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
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

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private ActivityController<MainActivity> main;
    private ActivityController<ChatActivity> chat;
    private JSONObject me;
    private JSONObject bob;
    private JSONObject room;
    private Socket bobSocket;

    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    @Before
    public void openMain() throws Exception {
        TestServer.registerSound();
        me = TestServer.signIn("Me");
        bob = TestServer.user("Bob", "bob" + System.nanoTime() + "@example.com");
        room = TestServer.room("", false, me, bob);
        bobSocket = TestServer.socket(bob.getString("token"));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> App.getSocket().connected());
    }

    @After
    public void close() {
        bobSocket.disconnect();
        if (chat != null) chat.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** Opens the room as the main screen does from its list. */
    private ChatActivity open() throws Exception {
        JSONObject listed = new JSONArray(TestServer.request("GET", "rooms?userId=" + me.getString("id"), null, "")).getJSONObject(0);
        main.get().openConversationActivity(new Gson().fromJson(listed.toString(), RoomModel.class));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        return chat.get();
    }

    private void bobSends(String text, JSONObject to) throws Exception {
        bobSocket.emit("message", new JSONObject().put("message", text).put("room", to).toString());
    }

    private static String last(ChatActivity activity, int viewId) {
        RecyclerView.Adapter adapter = activity.mRecyclerView.getAdapter();
        int position = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(activity.mRecyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    private static int count(ChatActivity activity) {
        return activity.mRecyclerView.getAdapter().getItemCount();
    }

    private int stored() throws Exception {
        return cupboard().withDatabase(CupboardDbHelper.getConnection(main.get())).query(LocalMessageModel.class)
                .withSelection("room = ?", room.getString("id")).list().size();
    }

    @Test
    public void openingShowsTheTitleAndMergesTheServersMessagesWithoutDoubles() throws Exception {
        bobSends("one", room);
        await(() -> TestServer.request("GET", "rooms/" + room.getString("id") + "/messages", null, "").contains("one"));
        ChatActivity activity = open();
        assertEquals("Bob", activity.getSupportActionBar().getTitle());
        await(() -> count(activity) == 2);
        RecyclerView.Adapter adapter = activity.mRecyclerView.getAdapter();
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals("Bob", last(activity, R.id.tvName));
        assertEquals(2, stored());

        chat.pause().stop().destroy();
        ChatActivity again = open();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(again));
        assertEquals(2, stored());
    }

    @Test
    public void sentAndReceivedMessagesShowInTheirRows() throws Exception {
        ChatActivity activity = open();
        activity.etMessage.setText("hello");
        click(activity.findViewById(R.id.btnSend));
        assertEquals("", activity.etMessage.getText().toString());
        await(() -> count(activity) == 1 && last(activity, R.id.tv_chat_text).equals("hello"));
        assertEquals(2, activity.mRecyclerView.getAdapter().getItemViewType(0));
        assertEquals(1, stored());

        click(activity.findViewById(R.id.btnSend));
        bobSends("elsewhere", TestServer.room("Other", true, me, bob));
        bobSends("hi", room);
        await(() -> count(activity) == 2);
        assertEquals("hi", last(activity, R.id.tv_chat_text));
        assertEquals("Bob", last(activity, R.id.tvName));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, count(activity));
    }

    @Test
    public void typingGoesOutAndShowsWhoElseTypes() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        bobSocket.on("typing", args -> heard.add("typing " + args[0]));
        bobSocket.on("stop typing", args -> heard.add("stop " + args[0]));
        ChatActivity activity = open();
        activity.etMessage.setText("h");
        activity.etMessage.setText("hi");
        await(() -> heard.size() == 1);
        assertTrue(heard.get(0).startsWith("typing") && heard.get(0).contains("Me"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> heard.size() == 2 && heard.get(1).startsWith("stop"));

        bobSocket.emit("typing", new JSONObject().put("room", room).toString());
        await(() -> activity.tvTyping.getVisibility() == View.VISIBLE);
        assertEquals("Bob is typing…", activity.tvTyping.getText().toString());
        bobSocket.emit("stop typing", new JSONObject().put("room", room).toString());
        await(() -> activity.tvTyping.getVisibility() == View.GONE);
    }

    @Test
    public void backReturnsAndTheMainScreenStaysLiveAndTheNoticeFollowsTheConnection() throws Exception {
        ChatActivity activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        chat.pause().stop().destroy();
        chat = null;
        bobSends("after", room);
        await(() -> main.get().lvConversations.getCount() == 1);

        ChatActivity second = open();
        TestServer.stop();
        await(() -> second.rlAlertDialog.getVisibility() == View.VISIBLE);
        TestServer.start();
        await(() -> second.rlAlertDialog.getVisibility() == View.GONE);
    }
}
