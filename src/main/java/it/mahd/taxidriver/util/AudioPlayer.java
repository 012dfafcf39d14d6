package it.mahd.taxidriver.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound resource at a time.
 */
public class AudioPlayer {

    private MediaPlayer player;

    public void play(Context context, int rawRes) {
        stop();
        player = MediaPlayer.create(context, rawRes);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                if (player == mp) {
                    player = null;
                }
            }
        });
        player.start();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
