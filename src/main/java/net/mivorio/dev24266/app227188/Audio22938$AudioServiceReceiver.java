/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's controls,
 * but only while that activity's playlist is the one the service holds; otherwise every intent is
 * dropped. A state change toggles the play and pause buttons and resets or refreshes the seek bar
 * and time labels. It also starts the activity's repeating progress timer on pause and stops it
 * otherwise, then redraws the list. Position, now-playing text and error broadcasts each update a
 * single view. Every view and service reference comes from the activity given to the constructor,
 * and any of them may still be null.
 */
package net.mivorio.dev24266.app227188;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio22938$AudioServiceReceiver extends BroadcastReceiver {
    final Audio22938 activity;

    public Audio22938$AudioServiceReceiver(Audio22938 audio) {
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This is checked once per broadcast, so a service that is unbound or holds a different
        // playlist causes all actions below to be ignored.
        boolean boundToPlaylist = activity.isPlayingPlaylist();

        if (boundToPlaylist){
            if ("net.mivorio.dev24266.app227188.broadcast.STATE_CHANGED".equals(action)) {
                // Enum valueOf throws on a null or unknown name, so a STATE_CHANGED sender must
                // always include a valid PlaybackState name.
                PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("net.mivorio.dev24266.app227188.extra.STATE"));
                switch (state) {
                    case Paused:
                        // Passing false always shows the play button and hides pause, whatever the
                        // service reports.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            // Paused is the only state that starts the timer; Playing, Preparing
                            // and Stopped stop it and force the current-time label back to
                            // visible.
                            activity.progressTimer.start();
                        }

                        break;
                    case Playing:
                        // updateSeekBar re-reads duration and position from the service before the
                        // buttons are switched to the playing layout.
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Preparing:
                        // A preparing track has no position yet, so the title is taken from the
                        // service and the bar and clock are reset to zero.
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getCurrentTrackTitle());
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");

                        break;
                    case Stopped:
                        if (activity.seekBar == null) {
                            // onStop clears the seek bar reference, so a Stopped broadcast
                            // arriving after a restart looks it up again before resetting it.
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");

                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it is not already the no-track text, so
                        // that placeholder stays on screen after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                }
                // This runs after every state change so rows that depend on playback state redraw;
                // before any playlist is shown there is no adapter and the step is skipped.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("net.mivorio.dev24266.app227188.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // If the seek bar was never found the broadcast is ignored; a missing position
                    // extra moves the bar and label to 0.
                    int position = intent.getIntExtra("net.mivorio.dev24266.app227188.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("net.mivorio.dev24266.app227188.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. A non-empty text is replaced
                // by an empty title while the service is stopped and the title is not already the
                // no-track string.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped
                            && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("net.mivorio.dev24266.app227188.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.ERROR_MESSAGE");
                // A missing message leaves the current title as it was.
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
