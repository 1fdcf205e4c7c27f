/*
 * Displays SearchModel results as RecyclerView rows showing a name and an email, inflated from the
 * search result layout. The constructor keeps the caller's list reference, and rows read from it
 * as they bind. A tap anywhere on a row's root layout passes that row's item to the listener given
 * to setOnItemClickListener. What happens with the chosen item is left entirely to the caller.
 */
package com.fenvonix.messenger.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonix.messenger.R;
import com.fenvonix.messenger.data.SearchModel;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;

    private List<SearchModel> mList;
    private OnItemClickListener mItemClickListener;

    public SearchAdapter(List<SearchModel> mList) {
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);

        return new CellViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        CellViewHolder cellHolder = (CellViewHolder) holder;

        cellHolder.name.setText(mList.get(position).getName());
        cellHolder.email.setText(mList.get(position).getEmail());
        // The click target is the whole row container, unlike the members list; the listener field
        // is checked at tap time, so taps before a listener is set are dropped.
        cellHolder.container.setOnClickListener(new View.OnClickListener() {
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
        // With a null list the view shows no rows rather than failing.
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


        public CellViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.llRoot);
            name = itemView.findViewById(R.id.tvName);
            email = itemView.findViewById(R.id.tvEmail);

       }
    }
}
