/*
 * Feeds a grid of sticker images from a list of StickerModel objects using the BaseAdapter
 * view-holder pattern. getView inflates a cell only when no recycled view is supplied, stores its
 * ImageView in the view's tag and reuses it afterwards. Tapping a sticker passes its code string,
 * not the model, to the listener registered with setOnClickListener.
 */
package com.fenvonix.messenger.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenvonix.messenger.R;
import com.fenvonix.messenger.data.StickerModel;

import java.util.List;

public class StickersAdapter extends BaseAdapter {

    private OnClickListener mItemClickListener;

    private Context mContext;
    private List<StickerModel> stickers;

    public StickersAdapter(Context context, List<StickerModel> stickers) {
        this.mContext = context;
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // Android passes a previously used cell in view when one is free; the tag holds its
        // ViewHolder, so findViewById runs once per cell instead of on every bind.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_sticker_grid, parent, false);

            holder = new ViewHolder();
            holder.ivSticker = view.findViewById(R.id.ivSticker);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.ivSticker.setImageDrawable(stickers.get(position).getSticker());

        // A fresh listener replaces the recycled cell's old one on every bind, so the reported
        // code matches the position this cell now shows.
        holder.ivSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onClick(stickers.get(position).getCode());
            }
        });

        return view;
    }

    public void setOnClickListener(OnClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface OnClickListener {
        public void onClick(String text);
    }

    static class ViewHolder {
        ImageView ivSticker;
    }

}
