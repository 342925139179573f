/*
 * Plays short sounds from a resource id or a URL, releasing each MediaPlayer when playback
 * completes.
 */
package com.rennoren.framework.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放声音
 */
public class MediaUtil {

    /**
     * @return 资源类中名为name的资源id，没有时为-1
     */
    public static int getResId(String name, Class<?> c) {
        try {
            // Reads a static int field by reflection, for example a raw resource class and a sound
            // name; a missing field gives -1.
            return c.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    public static void play(Context context, int resId) {
        // create returns null when the resource cannot be played, and nothing happens then.
        MediaPlayer player = MediaPlayer.create(context, resId);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    public static void play(String url) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(MediaPlayer::release);
            // prepareAsync avoids blocking on the network; start runs from the prepared listener.
            player.prepareAsync();
        } catch (Exception e) {
            LogUtil.e("MediaUtil play " + url + " : " + e);
            player.release();
        }
    }
}
