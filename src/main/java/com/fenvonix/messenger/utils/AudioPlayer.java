/*
 * Plays one audio link in a list row through a single button. The MediaPlayer is built on the
 * first tap, prepared synchronously and then reused for pause and resume. setSource with a
 * different link releases it, so the next tap builds one for the new link, and a load failure
 * releases it as well. The label shows pause while playing and play otherwise, including once
 * playback completes.
 */
package com.fenvonix.messenger.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvonix.messenger.R;

import java.io.IOException;

/**
 * An audio row's player: its button plays the linked audio, pauses it and plays it on, and shows
 * which of the two a tap does.
 */
public class AudioPlayer extends LinearLayout {

    private final Button button;
    private MediaPlayer player;
    private String source;

    public AudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        button = new Button(context);
        button.setText(R.string.chat_text_play);
        button.setOnClickListener(v -> toggle());
        addView(button);
    }

    /**
     * A repeated call with the same link keeps the current player, so rebinding a row does not
     * stop its playback; a null source throws on the equals call.
     */
    public void setSource(String source) {
        if (!source.equals(this.source)) {
            release();
            this.source = source;
        }
    }

    private void toggle() {
        try {
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(source);
                player.setOnCompletionListener(mp -> button.setText(R.string.chat_text_play));
                // prepare blocks until the source is ready and throws IOException when it cannot
                // be read, which reaches the catch below.
                player.prepare();
            }
            if (player.isPlaying()) {
                player.pause();
                button.setText(R.string.chat_text_play);
            } else {
                player.start();
                button.setText(R.string.chat_text_pause);
            }
        } catch (IOException e) {
            // A failed load drops the half-built player and resets the label, so the next tap
            // starts over from a new player.
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The label is reset even when there was no player, so a newly linked row always reads
        // play.
        button.setText(R.string.chat_text_play);
    }
}
