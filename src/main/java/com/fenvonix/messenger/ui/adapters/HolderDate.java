package com.fenvonix.messenger.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvonix.messenger.R;

/**
 * Holds a date separator row of the messages list.
 */
public class HolderDate extends RecyclerView.ViewHolder {

    private TextView date;

    public HolderDate(View itemView) {
        super(itemView);
        date = itemView.findViewById(R.id.tv_date);
    }

    public TextView getDate() {
        return date;
    }
}
