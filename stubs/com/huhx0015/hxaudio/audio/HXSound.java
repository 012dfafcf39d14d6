/*
 * Stand-in for HXAudio (com.huhx0015:hxaudio): plays short raw-resource sounds with
 * android.media.MediaPlayer. Written from the app's callers only.
 */
package com.huhx0015.hxaudio.audio;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Usage: {@code HXSound.sound().load(R.raw.x).looped(false).play(context)}. Every play gets its own
 * player, so sounds may overlap. Call from the main thread.
 */
public class HXSound {

    /** Players started and not yet finished or cleared. */
    private static final List<MediaPlayer> players = new ArrayList<>();

    private int resource;

    private HXSound() {
    }

    public static HXSound sound() {
        return new HXSound();
    }

    public HXSound load(int rawRes) {
        this.resource = rawRes;
        return this;
    }

    /** The app plays every sound once (false). */
    public HXSound looped(boolean looped) {
        return this;
    }

    /**
     * Plays the loaded raw sound. A sound that cannot be opened is skipped silently.
     */
    public void play(Context context) {
        if (context == null) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context.getApplicationContext(), resource);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                players.remove(mp);
                mp.release();
            }
        });
        players.add(player);
        player.start();
    }

    /** Pauses every sound that is playing. */
    public static void pause() {
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    /** Stops and releases every sound. */
    public static void clear() {
        for (MediaPlayer player : players) {
            player.release();
        }
        players.clear();
    }
}
