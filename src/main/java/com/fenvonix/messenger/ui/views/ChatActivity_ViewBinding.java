/*
 * Binds the chat screen's layout views to ChatActivity's fields and routes four click handlers to
 * its methods, then undoes both in unbind. The constructor looks up each required view in the
 * source hierarchy, casts it to the declared widget type and stores it on the target. For the
 * sticker, picture and mic icons and the send button it also keeps the view in a private field so
 * unbind can remove the listener later. unbind must run after the constructor and only once; it
 * clears the target's fields, then the listeners.
 */
package com.fenvonix.messenger.ui.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenvonix.messenger.R;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

public class ChatActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private ChatActivity target;

  /**
   * Kept only so unbind can detach the click listener from the sticker icon; the three fields
   * below do the same for the picture icon, the mic icon and the send button.
   */
  private View view2131296412;

  private View view2131296408;

  private View view2131296407;

  private View view2131296309;

  /**
   * Uses the activity window's decor view as the search root, so the activity's content view must
   * already be set when this runs.
   */
  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, so the listener is set on the
    // same instance that was cast and stored.
    View view;
    // Each required lookup throws if the id is absent or the view is not of the given type; the
    // quoted text only feeds that error message.
    target.rlRoot = Utils.findRequiredViewAsType(source, R.id.rlRoot, "field 'rlRoot'", ConstraintLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.tvTyping = Utils.findRequiredViewAsType(source, R.id.tvTyping, "field 'tvTyping'", TextView.class);
    target.ivSmiles = Utils.findRequiredViewAsType(source, R.id.ivSmiles, "field 'ivSmiles'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ivStickers, "field 'ivStickers' and method 'onStickerIconClick'");
    target.ivStickers = Utils.castView(view, R.id.ivStickers, "field 'ivStickers'", ImageView.class);
    view2131296412 = view;
    // The debouncing listener drops a click that arrives while an earlier debounced click is still
    // being handled, so a double tap calls onStickerIconClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStickerIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivPicture, "field 'ivPicture' and method 'onPictureIconClick'");
    target.ivPicture = Utils.castView(view, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
    view2131296408 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPictureIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivMic, "field 'ivMic' and method 'onMicIconClick'");
    target.ivMic = Utils.castView(view, R.id.ivMic, "field 'ivMic'", ImageView.class);
    view2131296407 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicIconClick();
      }
    });
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'etMessage'", EmojiconEditText.class);
    target.gvStickers = Utils.findRequiredViewAsType(source, R.id.gvStickers, "field 'gvStickers'", GridView.class);
    target.tvAlert = Utils.findRequiredViewAsType(source, R.id.tvAlert, "field 'tvAlert'", TextView.class);
    target.rlAlertDialog = Utils.findRequiredViewAsType(source, R.id.rlAlertDialog, "field 'rlAlertDialog'", RelativeLayout.class);
    // The send button has no field on the target; it is found only to attach the
    // onSendMessageClick handler.
    view = Utils.findRequiredView(source, R.id.btnSend, "method 'onSendMessageClick'");
    view2131296309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendMessageClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatActivity target = this.target;
    // Clearing target before anything else makes a repeated call fail at this check instead of
    // calling methods on the already-null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlRoot = null;
    target.toolbar = null;
    target.mRecyclerView = null;
    target.tvTyping = null;
    target.ivSmiles = null;
    target.ivStickers = null;
    target.ivPicture = null;
    target.ivMic = null;
    target.etMessage = null;
    target.gvStickers = null;
    target.tvAlert = null;
    target.rlAlertDialog = null;

    // The anonymous handlers capture target, so removing them stops these views from keeping the
    // activity reachable.
    view2131296412.setOnClickListener(null);
    view2131296412 = null;
    view2131296408.setOnClickListener(null);
    view2131296408 = null;
    view2131296407.setOnClickListener(null);
    view2131296407 = null;
    view2131296309.setOnClickListener(null);
    view2131296309 = null;
  }
}
