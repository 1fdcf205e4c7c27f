/*
 * Opens itself from the constructor. It inflates the given layout as a full-screen focusable
 * popup, fills its ivPhoto view and shows it centred over the anchor's window. The layout must
 * contain an ImageView with id ivPhoto, and tapping that image dismisses the popup.
 */
package com.fenvonix.messenger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.fenvonix.messenger.R;

/**
 * Shows a picture full size over the screen, from its link or from the bitmap given; a tap closes
 * it.
 */
public class PhotoFullPopupWindow extends PopupWindow {

    public PhotoFullPopupWindow(Context context, int layout, View anchor, String imageUrl, Bitmap bitmap) {
        super(LayoutInflater.from(context).inflate(layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView photo = getContentView().findViewById(R.id.ivPhoto);
        // A given bitmap takes precedence, and imageUrl is ignored then; without one, Glide loads
        // the link into the view.
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        } else {
            Glide.with(context).load(imageUrl).into(photo);
        }
        photo.setOnClickListener(v -> dismiss());
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
