/*
 * Holds the child views of a row for a message sent by the signed-in user, found once so that
 * ConversationRecyclerView can rebind the text, time, sticker, picture and audio without looking
 * them up again.
 */
package com.fenvonix.messenger.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvonix.messenger.R;
import com.fenvonix.messenger.utils.AudioPlayer;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class HolderMe extends RecyclerView.ViewHolder {

   TextView time;
   ImageView ivSticker, ivPicture;
   EmojiconTextView chatText;

   /**
    * Read directly by the adapter in the same package, since this class has no getter for it.
    */
   AudioPlayer audioPlayer;

   public HolderMe(View itemView) {
      super(itemView);
      time = itemView.findViewById(R.id.tv_time);
      ivSticker = itemView.findViewById(R.id.ivSticker);
      ivPicture = itemView.findViewById(R.id.ivPicture);
      audioPlayer = itemView.findViewById(R.id.audioPlayer);
      // The layout must give tv_chat_text an EmojiconTextView, or this assignment throws.
      chatText = itemView.findViewById(R.id.tv_chat_text);
   }

   public TextView getTime() {
      return time;
   }

   /**
    * The setters only replace the held reference; the row's layout is not changed.
    */
   public void setTime(TextView time) {
      this.time = time;
   }

   public EmojiconTextView getChatText() {
      return chatText;
   }

   public void setChatText(EmojiconTextView chatText) {
      this.chatText = chatText;
   }

   public ImageView getIvSticker() {
      return ivSticker;
   }

   public void setIvSticker(ImageView ivSticker) {
      this.ivSticker = ivSticker;
   }

   public ImageView getIvPicture() {
      return ivPicture;
   }

   public void setIvPicture(ImageView ivPicture) {
      this.ivPicture = ivPicture;
   }
}
