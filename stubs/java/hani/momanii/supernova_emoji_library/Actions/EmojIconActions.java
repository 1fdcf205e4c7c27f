/*
 * Imitates the library's emoji picker with a drop-down row of six fixed emojis, each replacing the
 * edit text's selection, unlike the library's full categorized emoji keyboard.
 */
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/** Stand-in for the SuperNova-Emoji library (not served by any registry here): a one-row emoji popup. */
public class EmojIconActions {
    private static final String[] EMOJIS = {"😀", "😂", "😍", "👍", "❤️", "😢"};
    private final Context context;
    private final View rootView;
    private final EmojiconEditText editText;
    private final ImageView emojiButton;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.context = context;
        this.rootView = rootView;
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    /** Makes the button open the emoji popup; tapping an emoji inserts it at the cursor. */
    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(v -> {
            LinearLayout row = new LinearLayout(context);
            int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
            PopupWindow popup = new PopupWindow(row, wrap, wrap, true);
            for (String emoji : EMOJIS) {
                TextView item = new TextView(context);
                item.setText(emoji);
                item.setTextSize(28);
                item.setPadding(12, 12, 12, 12);
                item.setOnClickListener(x -> {
                    insert(emoji);
                    popup.dismiss();
                });
                row.addView(item);
            }
            popup.setOutsideTouchable(true);
            popup.showAsDropDown(emojiButton.getWindowToken() != null ? emojiButton : rootView);
        });
    }

    private void insert(String emoji) {
        Editable text = editText.getText();
        int a = editText.getSelectionStart();
        int b = editText.getSelectionEnd();
        int start = a < 0 ? text.length() : Math.min(a, b);
        text.replace(start, Math.max(start, Math.max(a, b)), emoji);
        editText.setSelection(start + emoji.length());
    }
}
