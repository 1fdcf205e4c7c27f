package com.fenvonix.messenger.data;

import android.graphics.drawable.Drawable;

/**
 * A sticker of the panel: its picture and its code, the asset path sent as the message.
 */
public class StickerModel {

    private Drawable sticker;
    private String code;

    public StickerModel(Drawable sticker, String code) {
        this.sticker = sticker;
        this.code = code;
    }

    public Drawable getSticker() {
        return sticker;
    }

    public String getCode() {
        return code;
    }
}
