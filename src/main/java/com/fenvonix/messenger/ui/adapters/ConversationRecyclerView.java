/*
 * Feeds a RecyclerView with a conversation's messages, choosing one of three row layouts for each
 * one: date separators, rows sent by the signed-in user, and rows from anyone else.
 * getItemViewType picks the type from the sender id, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder routes to a configure method for that holder. The two message
 * configure methods read the time as epoch seconds, then show the body as a bundled sticker, a
 * remote picture, an audio clip or plain text. The message list is shared state: populateMessages
 * swaps it, while addItem and addItems append to it and refresh every row.
 */
package com.fenvonix.messenger.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.thunder413.datetimeutils.DateTimeUnits;
import com.github.thunder413.datetimeutils.DateTimeUtils;
import com.fenvonix.messenger.R;
import com.fenvonix.messenger.data.MessageModel;
import com.fenvonix.messenger.utils.PhotoFullPopupWindow;
import com.fenvonix.messenger.utils.SharedPreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns them and both switches below cast the holder by
     * them, so the three must stay distinct and match in all three places.
     */
    private final int DATE = 0;
    private final int YOU = 1;
    private final int ME = 2;

    private List<MessageModel> items;
    private Context mContext;
    /**
     * Id of the signed-in user, read once from shared preferences under "id" when the adapter is
     * built, so a later change of the stored id is not seen by this adapter.
     */
    private String user;

    public ConversationRecyclerView(Context mContext) {
        this.mContext = mContext;
        this.items = new ArrayList<>();
        this.user = SharedPreferenceUtils.getInstance(mContext).getStringValue("id", "");
    }

    public ConversationRecyclerView(Context mContext, List<MessageModel> items) {
        this.mContext = mContext;
        // Keeps the caller's list itself, so later addItem and addItems calls also change the
        // caller's list.
        this.items = items;
        this.user = SharedPreferenceUtils.getInstance(mContext).getStringValue("id", "");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A sender id of "0" marks a date separator row rather than a real message; for those rows
        // getTime holds text that is shown as is.
        if (items.get(position).getSender().getId().equals("0")) {
            return DATE;
        } else if (items.get(position).getSender().getId().equals(user)) {
            return ME;
        } else if (!items.get(position).getSender().getId().equals(user)) {
            return YOU;
        }
        return -1;
    }

    public void populateMessages(List<MessageModel> messages) {
        // Swaps the list reference only; unlike addItems it does not notify, so the caller must
        // refresh the view before the new list is drawn.
        this.items = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case DATE:
                holder = new HolderDate(inflater.inflate(R.layout.layout_holder_date, parent, false));
                break;
            case YOU:
                holder = new HolderYou(inflater.inflate(R.layout.layout_holder_you, parent, false));
                break;
            case ME:
            // Unknown view types fall back to the sent-message layout, which matches the fallback
            // in onBindViewHolder.
            default:
                holder = new HolderMe(inflater.inflate(R.layout.layout_holder_me, parent, false));
                break;
        }
        return holder;
    }

    public void addItems(List<MessageModel> messages) {
        this.items.addAll(messages);
        // Refreshes every row, not just the appended range.
        notifyDataSetChanged();
    }

    public void addItem(MessageModel message) {
        this.items.add(message);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case DATE:
                configureDateHolder((HolderDate) holder, position);
                break;
            case YOU:
                configureYouHolder((HolderYou) holder, position);
                break;
            case ME:
            default:
                configureMeHolder((HolderMe) holder, position);
                break;

        }
    }

    private void configureDateHolder(HolderDate holderDate, int position) {
        // Date rows show getTime verbatim, unlike message rows, which parse it as a number.
        holderDate.getDate().setText(items.get(position).getTime());
    }

    private void configureYouHolder(HolderYou holderYou, int position) {
        // getTime must be a decimal count of epoch seconds within int range; a value such as
        // "2147483648" or any non-numeric text makes parseInt throw NumberFormatException during
        // binding.
        Date date = DateTimeUtils.formatDate(Integer.parseInt(items.get(position).getTime()), DateTimeUnits.SECONDS);
        // Messages from today show only hours and minutes; older ones also show the month name,
        // day and year after the time.
        final String formatted = DateTimeUtils.formatWithPattern(date, DateTimeUtils.isToday(date) ? "HH:mm" : "HH:mm, MMMM dd, yyyy");
        holderYou.getTime().setText(formatted);
        holderYou.getChatText().setText(items.get(position).getText());
        holderYou.tvName.setText(items.get(position).getSender().getName());

        // A body starting with "stickers/" is a path inside the app's assets, so the sticker is
        // decoded from the bundled file and not downloaded.
        if (items.get(position).getText().startsWith("stickers/")) {
            holderYou.getIvSticker().setVisibility(View.VISIBLE);
            holderYou.getChatText().setVisibility(View.GONE);
            holderYou.getIvPicture().setVisibility(View.GONE);
            holderYou.audioPlayer.setVisibility(View.GONE);

            // get input stream
            try (InputStream ims = mContext.getAssets().open(items.get(position).getText())) {
                // load image as Drawable
                Drawable d = Drawable.createFromStream(ims, null);

                // set image to ImageView
                holderYou.getIvSticker().setImageDrawable(d);
            } catch (IOException ex) {
                // If the asset cannot be opened, the stack trace is printed and no drawable is set
                // on the sticker view.
                ex.printStackTrace();
            }
        } else {
            // Bodies that parse as URLs are treated as attachments, and the type is chosen by
            // suffix with a case-sensitive match; a name ending in ".PNG" matches neither image
            // nor audio, so only its text and sticker views are hidden.
            if (URLUtil.isValidUrl(items.get(position).getText())) {
                holderYou.getChatText().setVisibility(View.GONE);
                holderYou.getIvSticker().setVisibility(View.GONE);

                if (items.get(position).getText().endsWith(".png") || items.get(position).getText().endsWith(".jpg")) {
                    holderYou.getIvPicture().setVisibility(View.VISIBLE);
                    holderYou.audioPlayer.setVisibility(View.GONE);

                    // Glide loads the picture asynchronously and shows the placeholder drawable
                    // until it arrives.
                    Glide.with(mContext)
                            .load(items.get(position).getText())
                            .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                            .into(holderYou.getIvPicture());

                    // Tapping the picture opens it full size in a popup for the same URL; the
                    // listener looks up the item at click time through the captured position.
                    holderYou.getIvPicture().setOnClickListener(v -> new PhotoFullPopupWindow(mContext, R.layout.popup_photo_full, v, items.get(position).getText(), null));

                } else if (items.get(position).getText().endsWith(".mp3")) {
                    holderYou.getIvPicture().setVisibility(View.GONE);
                    holderYou.audioPlayer.setVisibility(View.VISIBLE);
                    // The audio player gets the URL as its source; playback is left to that view.
                    holderYou.audioPlayer.setSource(items.get(position).getText());
                }
            } else {
                // Plain text: every media view is hidden, so a recycled holder that last showed a
                // sticker, picture or clip now shows only the text.
                holderYou.getIvSticker().setVisibility(View.GONE);
                holderYou.getIvPicture().setVisibility(View.GONE);
                holderYou.audioPlayer.setVisibility(View.GONE);
                holderYou.getChatText().setVisibility(View.VISIBLE);
                holderYou.getChatText().setText(items.get(position).getText());
            }
        }
    }

    /**
     * Same as configureYouHolder for the current user's rows, without a sender name.
     */
    private void configureMeHolder(HolderMe holderMe, int position) {
        // Same parse rule as for received rows: getTime must be decimal epoch seconds that fit in
        // an int.
        Date date = DateTimeUtils.formatDate(Integer.parseInt(items.get(position).getTime()), DateTimeUnits.SECONDS);
        final String formatted = DateTimeUtils.formatWithPattern(date, DateTimeUtils.isToday(date) ? "HH:mm" : "HH:mm, MMMM dd, yyyy");
        holderMe.getTime().setText(formatted);
        holderMe.getChatText().setText(items.get(position).getText());

        if (items.get(position).getText().startsWith("stickers/")) {
            holderMe.getIvSticker().setVisibility(View.VISIBLE);
            holderMe.getChatText().setVisibility(View.GONE);
            holderMe.getIvPicture().setVisibility(View.GONE);
            holderMe.audioPlayer.setVisibility(View.GONE);

            // get input stream
            try (InputStream ims = mContext.getAssets().open(items.get(position).getText())) {
                // load image as Drawable
                Drawable d = Drawable.createFromStream(ims, null);

                // set image to ImageView
                holderMe.getIvSticker().setImageDrawable(d);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            if (URLUtil.isValidUrl(items.get(position).getText())) {
                holderMe.getChatText().setVisibility(View.GONE);
                holderMe.getIvSticker().setVisibility(View.GONE);

                if (items.get(position).getText().endsWith(".png") || items.get(position).getText().endsWith(".jpg")) {
                    holderMe.getIvPicture().setVisibility(View.VISIBLE);
                    holderMe.audioPlayer.setVisibility(View.GONE);

                    Glide.with(mContext)
                            .load(items.get(position).getText())
                            .apply(RequestOptions.placeholderOf(R.drawable.placeholder))
                            .into(holderMe.getIvPicture());

                    // The popup gets the picture URL and the tapped view, as in the received-row
                    // branch.
                    holderMe.getIvPicture().setOnClickListener(v -> new PhotoFullPopupWindow(mContext, R.layout.popup_photo_full, v, items.get(position).getText(), null));
                } else if (items.get(position).getText().endsWith(".mp3")) {
                    holderMe.getIvPicture().setVisibility(View.GONE);
                    holderMe.audioPlayer.setVisibility(View.VISIBLE);
                    holderMe.audioPlayer.setSource(items.get(position).getText());
                }
            } else {
                // Resets all media views so that a reused sent-message holder shows only text.
                holderMe.getIvSticker().setVisibility(View.GONE);
                holderMe.getIvPicture().setVisibility(View.GONE);
                holderMe.audioPlayer.setVisibility(View.GONE);
                holderMe.getChatText().setVisibility(View.VISIBLE);
                holderMe.getChatText().setText(items.get(position).getText());
            }
        }
    }
}
