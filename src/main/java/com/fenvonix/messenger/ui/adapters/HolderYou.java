/*
 * Holds the child views of a row for a message from another user, found once so that
 * ConversationRecyclerView can rebind them. Unlike the sent-message holder, it also carries a view
 * for the sender's name.
 */
package com.fenvonix.messenger.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvonix.messenger.R;
import com.fenvonix.messenger.utils.AudioPlayer;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

public class HolderYou extends RecyclerView.ViewHolder {

   TextView time;
   /**
    * The adapter sets this to the sender's name on each bind, through direct package access.
    */
   TextView tvName;
   ImageView ivSticker, ivPicture;
   EmojiconTextView chatText;

   /**
    * Read directly by the adapter, which shows or hides the player and sets its source.
    */
   AudioPlayer audioPlayer;

   public HolderYou(View itemView) {
      super(itemView);
      time = itemView.findViewById(R.id.tv_time);
      tvName = itemView.findViewById(R.id.tvName);
      ivSticker = itemView.findViewById(R.id.ivSticker);
      ivPicture = itemView.findViewById(R.id.ivPicture);
      audioPlayer = itemView.findViewById(R.id.audioPlayer);
      // The layout for received rows must also define an EmojiconTextView at tv_chat_text, or this
      // assignment fails when the row is created.
      chatText = itemView.findViewById(R.id.tv_chat_text);
   }

   public TextView getTime() {
      return time;
   }

   /**
    * Replacing a view here only changes which view the adapter writes to; the layout stays as it
    * is.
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
