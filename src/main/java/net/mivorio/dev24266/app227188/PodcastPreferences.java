/*
 * Reads the podcast playback setting, which is kept in its own private preferences file.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Podcast settings. A track of type "podcast" is an RSS 2.0 feed whose audio enclosures become
 * the playlist's tracks; the playback mode says whether its episodes are streamed or downloaded
 * before they play.
 */
final class PodcastPreferences {

    static final String PREFERENCES_NAME = "net.mivorio.dev24266.app227188.PodcastPreferences";
    static final String KEY_PLAYBACK_MODE = "PLAYBACK_MODE";

    private PodcastPreferences() {
    }

    /**
     * Falls back to STREAM when nothing is stored. A stored name that matches no PlaybackMode
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaybackMode getPlaybackMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return PlaybackMode.valueOf(prefs.getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name()));
    }
}
