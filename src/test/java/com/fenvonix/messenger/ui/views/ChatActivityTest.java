package com.fenvonix.messenger.ui.views;

import static com.fenvonix.messenger.TestServer.await;
import static com.fenvonix.messenger.TestServer.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvonix.messenger.App;
import com.fenvonix.messenger.R;
import com.fenvonix.messenger.TestServer;
import com.fenvonix.messenger.data.LocalMessageModel;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.db.CupboardDbHelper;
import com.fenvonix.messenger.ui.presenters.ChatPresenter;

import io.socket.client.Socket;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Robolectric runs the activities and the main looper in the JVM, so tests advance queued UI work
 * explicitly with idle or await.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Kept so close can tear down the activities; chat stays null until open is called.
     */
    private ActivityController<MainActivity> main;
    private ActivityController<ChatActivity> chat;
    private JSONObject me;
    /**
     * The second account's login answer (id, name, email, token) and its socket act as the other
     * side of every conversation.
     */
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
        // Registered before any screen is built, since the screens play this sound and the shadow
        // MediaPlayer fails on an unknown source.
        TestServer.registerSound();
        me = TestServer.signIn("Me");
        bob = TestServer.user("Bob", "bob" + System.nanoTime() + "@example.com");
        // An empty name with group false gives a one-to-one room, which the chat titles with the
        // other member's name.
        room = TestServer.room("", false, me, bob);
        bobSocket = TestServer.socket(bob.getString("token"));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Tests that send or listen right away need the app's socket to be connected first.
        await(() -> App.getSocket().connected());
    }

    @After
    public void close() {
        bobSocket.disconnect();
        // The chat is torn down before the main screen it was started from.
        if (chat != null) chat.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    /** Opens the room as the main screen does from its list. */
    private ChatActivity open() throws Exception {
        JSONArray rooms = new JSONArray(TestServer.request("GET", "rooms?userId=" + me.getString("id"), null, ""));
        JSONObject listed = rooms.getJSONObject(0);
        for (int i = 0; i < rooms.length(); i++) {
            if (rooms.getJSONObject(i).getString("id").equals(room.getString("id"))) listed = rooms.getJSONObject(i);
        }
        main.get().openConversationActivity(new Gson().fromJson(listed.toString(), RoomModel.class));
        // The intent that call started, with its JSON extra, is used to build the chat activity.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        return chat.get();
    }

    private void bobSends(String text, JSONObject to) throws Exception {
        bobSocket.emit("message", new JSONObject().put("message", text).put("room", to).toString());
    }

    /**
     * Creates and binds a fresh view holder instead of reading an on-screen child, so any position
     * can be read whether it was laid out or not.
     */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static View lastRow(ChatActivity activity) {
        return row(activity.mRecyclerView, count(activity) - 1);
    }

    private static String last(ChatActivity activity, int viewId) {
        return ((TextView) lastRow(activity).findViewById(viewId)).getText().toString();
    }

    private static int count(ChatActivity activity) {
        return activity.mRecyclerView.getAdapter().getItemCount();
    }

    /**
     * Counts the messages of this test's room stored in the local database, to show whether a
     * message was saved once or more.
     */
    private int stored() throws Exception {
        return cupboard().withDatabase(CupboardDbHelper.getConnection(main.get())).query(LocalMessageModel.class)
                .withSelection("room = ?", room.getString("id")).list().size();
    }

    @Test
    public void openingShowsTheTitleAndMergesTheServersMessagesWithoutDoubles() throws Exception {
        // The message is sent before the chat opens, and the await makes sure the server has
        // stored it, so it must come from the server's history.
        bobSends("one", room);
        await(() -> TestServer.request("GET", "rooms/" + room.getString("id") + "/messages", null, "").contains("one"));
        ChatActivity activity = open();
        assertEquals("Bob", activity.getSupportActionBar().getTitle());
        // Two rows are expected, view type 0 then type 1, and the last row names the sender.
        await(() -> count(activity) == 2);
        RecyclerView.Adapter adapter = activity.mRecyclerView.getAdapter();
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
        assertEquals("Bob", last(activity, R.id.tvName));
        assertEquals(2, stored());

        // Reopening loads the same history again; the sleep and idle give any duplicate time to
        // appear, and both counts staying at two show the merge adds none.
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
        // The field is cleared as soon as send is tapped, before the server answers.
        assertEquals("", activity.etMessage.getText().toString());
        await(() -> count(activity) == 1 && last(activity, R.id.tv_chat_text).equals("hello"));
        // Type 2 is the row of the user's own message, against type 1 for the other member's
        // message above.
        assertEquals(2, activity.mRecyclerView.getAdapter().getItemViewType(0));
        assertEquals(1, stored());

        // A send with the field now empty, and a message to another room, must both add nothing;
        // after the sleep the count is still two, with only the reply added.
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
        // Two quick edits produce a single typing event, so typing is announced once per burst.
        activity.etMessage.setText("h");
        activity.etMessage.setText("hi");
        await(() -> heard.size() == 1);
        assertTrue(heard.get(0).startsWith("typing") && heard.get(0).contains("Me"));
        // Moving the looper's clock two seconds ahead lets the stop-typing timer fire, which sends
        // the second event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(() -> heard.size() == 2 && heard.get(1).startsWith("stop"));

        // Events from the other socket drive tvTyping the other way, with the sender's name in the
        // text.
        bobSocket.emit("typing", new JSONObject().put("room", room).toString());
        await(() -> activity.tvTyping.getVisibility() == View.VISIBLE);
        assertEquals("Bob is typing…", activity.tvTyping.getText().toString());
        bobSocket.emit("stop typing", new JSONObject().put("room", room).toString());
        await(() -> activity.tvTyping.getVisibility() == View.GONE);
    }

    @Test
    public void backReturnsAndTheMainScreenStaysLiveAndTheNoticeFollowsTheConnection() throws Exception {
        ChatActivity activity = open();
        // Back finishes the chat with RESULT_OK for the main screen's startActivityForResult.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        chat.pause().stop().destroy();
        chat = null;
        // Sent after the chat is gone, this message must still reach the main screen, whose list
        // then holds the one conversation.
        bobSends("after", room);
        await(() -> main.get().lvConversations.getCount() == 1);

        ChatActivity second = open();
        TestServer.stop();
        await(() -> second.rlAlertDialog.getVisibility() == View.VISIBLE);
        TestServer.start();
        await(() -> second.rlAlertDialog.getVisibility() == View.GONE);
    }

    @Test
    public void aStickerIsSentShownAndLabelled() throws Exception {
        ChatActivity activity = open();
        // Tapping the sticker icon shows the grid, and picking a sticker hides it again.
        click(activity.ivStickers);
        assertEquals(View.VISIBLE, activity.gvStickers.getVisibility());
        activity.gvStickers.getAdapter().getView(0, null, activity.gvStickers).performClick();
        assertEquals(View.GONE, activity.gvStickers.getVisibility());
        await(() -> count(activity) == 1);
        // A sticker is sent as a message whose text is its path under stickers/, and the row shows
        // its image.
        assertTrue(last(activity, R.id.tv_chat_text).startsWith("stickers/"));
        ImageView sticker = lastRow(activity).findViewById(R.id.ivSticker);
        assertTrue(sticker.getVisibility() == View.VISIBLE && sticker.getDrawable() != null);
        // The main list's preview shows the word Sticker, not the path.
        await(() -> ((TextView) main.get().lvConversations.getAdapter().getView(0, null, null).findViewById(R.id.tvLastMessage)).getText().toString().equals("Sticker"));
    }

    /**
     * Writes a PNG of the given width and 50 pixels high to the cache, answers the chat's
     * GET_CONTENT request with its file Uri, and returns the uploaded link.
     */
    private String pickPicture(ChatActivity activity, int width) throws Exception {
        File file = new File(activity.getCacheDir(), width + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int before = count(activity);
        click(activity.ivPicture);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A loading dialog covers the upload, and it is closed once the new row arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        await(() -> count(activity) == before + 1 && !ShadowDialog.getLatestDialog().isShowing());
        return last(activity, R.id.tv_chat_text);
    }

    @Test
    public void aWidePictureIsShrunkUploadedShownAndOpened() throws Exception {
        ChatActivity activity = open();
        // A 2400-pixel-wide picture comes back as a JPEG 1920 pixels wide.
        String link = pickPicture(activity, 2400);
        assertTrue(link.endsWith(".jpg"));
        try (InputStream in = new URL(link).openStream()) {
            assertEquals(1920, BitmapFactory.decodeStream(in).getWidth());
        }
        View picture = lastRow(activity).findViewById(R.id.ivPicture);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // Tapping the picture opens the full-size popup.
        picture.performClick();
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

        // A 100-pixel-wide picture is not shrunk and keeps its PNG type.
        assertTrue(pickPicture(activity, 100).endsWith(".png"));
    }

    @Test
    public void aVoiceMessageIsRecordedConvertedUploadedAndPlays() throws Exception {
        // The fake microphone fills each read with a repeating byte pattern and sleeps size/88 ms
        // to pace it; a read of 8800 bytes takes 100 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) audioData[offset + i] = (byte) (i % 64 * 2);
                try {
                    Thread.sleep(size / 88);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        ChatActivity activity = open();
        // The mic icon opens a dialog whose positive button starts recording, then reads Stop and
        // ends it.
        click(activity.ivMic);
        Button record = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        record.performClick();
        assertEquals("Stop", record.getText().toString());
        Thread.sleep(500);
        record.performClick();
        await(() -> count(activity) == 1);
        String link = last(activity, R.id.tv_chat_text);
        assertTrue(link.endsWith(".mp3"));
        try (InputStream in = new URL(link).openStream()) {
            // Checks the MPEG audio frame sync at the file's start: 0xFF, then a byte with its top
            // three bits set.
            assertTrue(in.read() == 0xFF && (in.read() & 0xE0) == 0xE0);
        }
        // No .wav file is left in the cache, so the recording is removed after conversion.
        assertEquals(0, activity.getCacheDir().list((dir, name) -> name.endsWith(".wav")).length);
        // The shadow MediaPlayer needs media info for the link before the row's player can prepare
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Button play = (Button) ((ViewGroup) lastRow(activity).findViewById(R.id.audioPlayer)).getChildAt(0);
        play.performClick();
        assertEquals("Pause", play.getText().toString());

        ((ChatPresenter) ReflectionHelpers.getField(activity, "chatPresenter")).onUploadAudio(new File(activity.getCacheDir(), "none.wav").getPath());
        // Uploading a file that does not exist must end in the error toast rather than a new row.
        await(() -> "Error while sending audio".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theSmileyOpensEmojiForTheField() throws Exception {
        ChatActivity activity = open();
        // The smiley opens a popup of emoji, and tapping the first one inserts it into the message
        // field.
        click(activity.ivSmiles);
        ((ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        assertEquals("😀", activity.etMessage.getText().toString());
    }

    /**
     * Returns the view that was passed to setView, which sits as the only child of the latest
     * dialog's custom frame.
     */
    private static View dialogView() {
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
    }

    /**
     * Drives the rename menu: opens it, types the name and confirms with a user-like click.
     */
    private static void rename(ChatActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        ((EditText) dialogView()).setText(name);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * True when the other account's room listing mentions the text, that is, when it is still a
     * member under that name.
     */
    private boolean bobSees(String text) throws Exception {
        return TestServer.request("GET", "rooms?userId=" + bob.getString("id"), null, "").contains(text);
    }

    @Test
    public void aGroupIsRenamedAndItsMembersListedRemovedAndAdded() throws Exception {
        room = TestServer.room("Crew", true, me, bob);
        ChatActivity activity = open();
        // An empty name is refused on the spot with a toast and is never sent.
        rename(activity, "");
        assertEquals("The group name is empty", ShadowToast.getTextOfLatestToast());
        rename(activity, "Team");
        await(() -> "The group was renamed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Team", activity.getSupportActionBar().getTitle());
        assertTrue(bobSees("Team"));

        shadowOf(activity).clickMenuItem(R.id.action_members);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        RecyclerView members = (RecyclerView) dialogView();
        // The member list leaves out the signed-in user, so only the other member is listed.
        assertEquals(1, members.getAdapter().getItemCount());
        View bobRow = row(members, 0);
        assertEquals("Bob", ((TextView) bobRow.findViewById(R.id.tvName)).getText().toString());
        bobRow.findViewById(R.id.ivRemove).performClick();
        await(() -> "The user was deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!bobSees("Team"));
        List<String> heard = new CopyOnWriteArrayList<>();
        // After the removal, the removed member's socket must hear none of the group's messages.
        bobSocket.on("message", args -> heard.add("" + args[0]));
        activity.etMessage.setText("not for Bob");
        click(activity.findViewById(R.id.btnSend));
        await(() -> count(activity) == 1);
        Thread.sleep(300);
        assertTrue(heard.isEmpty());
        // Removing the same member a second time fails and shows its own toast.
        bobRow.findViewById(R.id.ivRemove).performClick();
        await(() -> "The user was not deleted".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(activity).clickMenuItem(R.id.action_members);
        // With no members left, the members menu shows a toast instead of a list.
        await(() -> "The group has no members".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(activity).clickMenuItem(R.id.action_add_member);
        // The add-member dialog's layout holds the search field at child 0 and the result list at
        // child 2.
        EditText search = (EditText) ((ViewGroup) dialogView()).getChildAt(0);
        search.setText(bob.getString("email"));
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = (RecyclerView) ((ViewGroup) dialogView()).getChildAt(2);
        await(() -> results.getAdapter() != null);
        row(results, 0).performClick();
        // Tapping the found user adds the user back, and the group shows again in that account's
        // listing.
        await(() -> bobSees("Team"));
    }
}
