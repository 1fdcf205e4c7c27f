/*
 * Shows a list of SearchModel entries as RecyclerView member rows, each with a name, an email and
 * a remove icon. The constructor keeps the caller's list reference rather than copying it, and
 * rows read from it as they bind, so the count and text reflect what the list holds at that
 * moment. Tapping a row's remove icon passes that row's item to the listener set through
 * setOnItemClickListener. The adapter itself changes nothing in the list; what removal means is
 * left to the listener.
 */
package com.fenvonix.messenger.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.messenger.R;
import com.fenvonix.messenger.data.SearchModel;

import java.util.List;

public class MembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;

    private List<SearchModel> mList;
    private OnItemClickListener mItemClickListener;

    public MembersAdapter(List<SearchModel> mList) {
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_members, parent, false);

        return new CellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CellViewHolder cellHolder = (CellViewHolder) holder;

        cellHolder.name.setText(mList.get(position).getName());
        cellHolder.email.setText(mList.get(position).getEmail());
        // The listener field is read when the icon is tapped, not when the row is bound, so a
        // listener set after binding still receives clicks; with none set, taps do nothing.
        cellHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(mList.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a NullPointerException, so the adapter can be
        // built before data arrives.
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(SearchModel item);
    }

    private class CellViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private TextView name;
        private TextView email;
        private ImageView remove;


        public CellViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.llRoot);
            name = itemView.findViewById(R.id.tvName);
            remove = itemView.findViewById(R.id.ivRemove);
            email = itemView.findViewById(R.id.tvEmail);

       }
    }
}
