/*
 * Backs a ListView of chat rooms. Each row shows the last activity time, a preview of the last
 * message, a display name with its first letter, and an unread count badge. getView reuses rows
 * through a ViewHolder stored as the row's tag, and a tap on a row goes to the listener set with
 * setOnItemClickListener. updateConversation rebuilds the list with one room swapped in and
 * refreshes the view, while addConversation puts a room at the top without refreshing.
 */
package com.fenvonix.messenger.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.thunder413.datetimeutils.DateTimeUnits;
import com.github.thunder413.datetimeutils.DateTimeUtils;
import com.fenvonix.messenger.R;
import com.fenvonix.messenger.data.RoomModel;
import com.fenvonix.messenger.utils.Utils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConversationsAdapter extends BaseAdapter {
    Context context;
    /**
     * Either a new empty list or the caller's own list, which addConversation then changes.
     */
    List<RoomModel> rowItems;

    private OnItemClickListener mItemClickListener;

    public ConversationsAdapter(Context context) {
        this.context = context;
        this.rowItems = new ArrayList<>();
    }

    public ConversationsAdapter(Context context, List<RoomModel> rowItems) {
        this.context = context;
        this.rowItems = rowItems;
    }

    /**
     * Replaces the listed room with the same id by the given room, which keeps the listed room's
     * members; the other rooms stay as they are.
     */
    public void updateConversation(RoomModel room) {
        // With no scheduler given, the pipeline runs on the calling thread, so the list is
        // replaced and the view refreshed before this method returns; the result is a new list and
        // the old one is not edited.
        Observable.fromIterable(rowItems)
                .map(roomModel -> {
                    if (!roomModel.getId().equals(room.getId())) return roomModel;
                    // The incoming room takes the member list of the room it replaces, so getView
                    // still finds that room's members when it picks the name.
                    room.setMembers(roomModel.getMembers());
                    return room;
                }).toList()
                .subscribe(roomModels -> {
                    rowItems = roomModels;
                    notifyDataSetChanged();
                });
    }

    @Override
    public int getCount() {
        return rowItems.size();
    }

    @Override
    public Object getItem(int position) {
        return rowItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the first index holding a room equal to the one at position, which is position
        // itself unless an earlier room is equal to it.
        return rowItems.indexOf(getItem(position));
    }

    public void addConversation(RoomModel room) {
        // Inserts at the top without calling notifyDataSetChanged, so the caller must refresh
        // before the row appears.
        rowItems.add(0, room);
    }

    private class ViewHolder {
        LinearLayout llConversation;
        TextView tvName, tvLastMessage, tvFirstLetterName, tvTime, tvCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // Only a newly inflated row looks up its child views; a recycled row gets its holder back
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_main_conversation, null);
            holder = new ViewHolder();
            holder.llConversation = convertView.findViewById(R.id.llConversation);
            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvTime = convertView.findViewById(R.id.tvTime);
            holder.tvLastMessage = convertView.findViewById(R.id.tvLastMessage);
            holder.tvFirstLetterName = convertView.findViewById(R.id.tvFirstLetterName);
            holder.tvCount = convertView.findViewById(R.id.tvCount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RoomModel room = rowItems.get(position);
        // room.getTime() is converted from a UTC form into seconds before formatting; rows from
        // today show only the time.
        Date date = DateTimeUtils.formatDate(Utils.getTimestampFromUTC(room.getTime()), DateTimeUnits.SECONDS);
        final String formatted = DateTimeUtils.formatWithPattern(date, DateTimeUtils.isToday(date) ? "HH:mm" : "yyyy-MM-dd");
        holder.tvTime.setText(formatted);

        // The checks run in order. A message containing "sticker" anywhere shows the sticker label
        // even if it is also a URL, a valid URL shows the file label, and other text is shortened
        // through Utils.truncate with a limit of 30.
        if (room.getMessage().contains("sticker"))
            holder.tvLastMessage.setText(context.getString(R.string.all_text_sticker));
        else if (URLUtil.isValidUrl(room.getMessage()))
            holder.tvLastMessage.setText(context.getString(R.string.all_text_file));
        else
            holder.tvLastMessage.setText(Utils.truncate(room.getMessage(),30));

        // Groups and rooms with more than one member use the room name. Otherwise the single
        // member's name is shown, so the member list must not be empty and the chosen name must
        // not be empty, or get or substring throws.
        if (room.isGroup() || room.getMembers().size() > 1) {
            holder.tvName.setText(room.getName());
            holder.tvFirstLetterName.setText(room.getName().substring(0, 1));
        } else {
            holder.tvFirstLetterName.setText(room.getMembers().get(0).getName().substring(0, 1));
            holder.tvName.setText(room.getMembers().get(0).getName());
        }

        if (room.getUnread() > 0) {
            holder.tvCount.setVisibility(View.VISIBLE);
            // A count of 3 shows "3"; zero or below hides the badge.
            holder.tvCount.setText(room.getUnread() + "");
        } else holder.tvCount.setVisibility(View.GONE);

        // The listener field is read at click time, so setOnItemClickListener must be called
        // before rows can be tapped.
        holder.llConversation.setOnClickListener(v -> mItemClickListener.onItemClick(room, position));

        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RoomModel room, int position);
    }
}
