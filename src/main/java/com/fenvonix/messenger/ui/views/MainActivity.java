/*
 * Runs the main screen as the view half of a presenter pair. onCreate finds the widgets and wires
 * the keyboard search action, then creates MainPresenter, attaches itself and calls viewIsReady,
 * so the presenter only drives a view whose widgets exist. Lifecycle, menu and back events go to
 * the presenter, which answers through the View methods: it fills the conversation list, swaps the
 * search results in for that list, shows a loading dialog and toggles the disconnect notice. The
 * screen is left by opening a chat, with the room sent as JSON, or by logout, which clears stored
 * session keys, disconnects the shared socket and returns to sign-in.
 */
package com.fenvonix.messenger.ui.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenvonix.messenger.App;
import com.fenvonix.messenger.R;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.data.SearchModel;
import com.fenvonix.messenger.ui.adapters.ConversationsAdapter;
import com.fenvonix.messenger.ui.adapters.SearchAdapter;
import com.fenvonix.messenger.ui.base.BaseActivity;
import com.fenvonix.messenger.ui.presenters.MainPresenter;
import com.fenvonix.messenger.utils.SharedPreferenceUtils;

import java.util.List;

/**
 * The conversations list, the user search by email and the live connection's notice.
 */
public class MainActivity extends BaseActivity implements MainContract.View {

    /**
     * These widgets are package-private, not private, so code in the same package can read them
     * directly; the chat tests read lvConversations this way.
     */
    EditText etSearch;
    ProgressBar pbSearch;
    RecyclerView rvSearch;
    ListView lvConversations;
    TextView tvDisconnect;
    /**
     * Built once in onCreate and reused by every showLoadingDialog and hideLoadingDialog call, so
     * each show is paired with the same dialog's dismiss.
     */
    private ProgressDialog loadingDialog;

    /**
     * Assigned after the search listener is set, which works because the listener reads this field
     * only when the action fires, after onCreate has finished.
     */
    private MainPresenter mainPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        etSearch = findViewById(R.id.etSearch);
        pbSearch = findViewById(R.id.pbSearch);
        rvSearch = findViewById(R.id.rvSearch);
        lvConversations = findViewById(R.id.lvConversations);
        tvDisconnect = findViewById(R.id.tvDisconnect);
        rvSearch.setLayoutManager(new LinearLayoutManager(this));
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.main_text_loading));
        // The search starts from the keyboard's search action.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Returning false for any other IME action leaves that action to the default handling,
            // so only the search key starts a search.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            mainPresenter.onStartSearch(etSearch.getText().toString());
            return true;
        });

        // The presenter must be attached before viewIsReady, since the presenter answers through
        // the attached view.
        mainPresenter = new MainPresenter();
        mainPresenter.attachView(this);
        mainPresenter.viewIsReady();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded on every resume, including the return from a chat started by
        // openConversationActivity.
        mainPresenter.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_group:
                // The EditText is captured by the OK lambda and read only when OK is tapped; an
                // empty field is passed on as an empty string for the presenter to judge.
                EditText name = new EditText(this);
                name.setHint(R.string.main_text_group_name);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.main_text_new_group)
                        .setView(name)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> mainPresenter.onNewGroupCreate(name.getText().toString()))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return true;
            case R.id.action_logout:
                mainPresenter.onLogout();
                return true;
        }
        // Any item not matched above, such as the home button, falls to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // While search results are showing, back is handed to the presenter to leave search
        // instead of closing the screen.
        if (mainPresenter.isSearchMode()) {
            mainPresenter.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released on every destroy so it stops driving this activity.
        mainPresenter.destroy();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void setUpUserConversations(List<RoomModel> rooms) {
        // Each call builds a new adapter and replaces the list's adapter wholesale; clicks go to
        // the presenter with the tapped room.
        ConversationsAdapter adapter = new ConversationsAdapter(this, rooms);
        adapter.setOnItemClickListener((room, position) -> mainPresenter.onConversationClick(room));
        lvConversations.setAdapter(adapter);
    }

    @Override
    public void showSearchSpinner() {
        pbSearch.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchSpinner() {
        pbSearch.setVisibility(View.GONE);
    }

    @Override
    public void showSearchSuggestions(List<SearchModel> users) {
        SearchAdapter adapter = new SearchAdapter(users);
        // The method reference binds the current presenter, so a tapped result goes straight to
        // onNewUserClick.
        adapter.setOnItemClickListener(mainPresenter::onNewUserClick);
        rvSearch.setAdapter(adapter);
        // Results and conversations are shown one at a time; hideSearchResult reverses these two
        // lines.
        rvSearch.setVisibility(View.VISIBLE);
        lvConversations.setVisibility(View.GONE);
    }

    @Override
    public void hideSearchResult() {
        rvSearch.setVisibility(View.GONE);
        lvConversations.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLoadingDialog() {
        loadingDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        loadingDialog.dismiss();
    }

    @Override
    public void showDisconnectMessage() {
        // runOnUiThread lets a caller on another thread change the view; on the main thread it
        // runs at once.
        runOnUiThread(() -> tvDisconnect.setVisibility(View.VISIBLE));
    }

    @Override
    public void hideDisconnectMessage() {
        runOnUiThread(() -> tvDisconnect.setVisibility(View.GONE));
    }

    @Override
    public void openConversationActivity(RoomModel room) {
        // The room travels as a Gson JSON string under "room", so the receiving screen must parse
        // it into the same model; request code 0 marks the result.
        startActivityForResult(new Intent(this, ChatActivity.class).putExtra("room", new Gson().toJson(room)), 0);
    }

    @Override
    public void logout() {
        SharedPreferenceUtils preferences = SharedPreferenceUtils.getInstance(this);
        // Removes token, id and name from the shared preference file, then disconnects the
        // app-wide socket.
        preferences.removeKey("token");
        preferences.removeKey("id");
        preferences.removeKey("name");
        App.getSocket().disconnect();
        startActivity(new Intent(this, LoginActivity.class));
        // finish takes this screen off the back stack, so back from the sign-in screen does not
        // return here.
        finish();
    }
}
