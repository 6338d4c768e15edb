/*
 * Handles results from Audio22935_PlaylistManager for one Audio22935 screen. A loaded or expanded
 * playlist replaces the screen's playlist, takes the stored shuffle and repeat modes, is handed to
 * the service and is shown in the list. A failed load starts an expansion, whose result comes back
 * later as PLAYLIST_EXPANDED. Expansion errors only hide the refresh spinner.
 */
package net.mivorio.dev24266.app227188;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio22935$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio22935 activity;

    public Audio22935$PlaylistManagerReceiver(Audio22935 audio22935) {
        activity = audio22935;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        boolean updateService;
        if ("net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced. The service is updated only
            // when it has no playlist or holds this screen's previous one, so another screen's
            // playback is left alone.
            updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes come from preferences, not from the received playlist, so the user's last
            // choice overrides the modes stored in the file.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaybackOrder mode = activity.getPlaylistMode();
            final Playlist loadedPlaylist = intent.getParcelableExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST");
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.attachPlaylistToService(activity.playlist);
                activity.restoreListPosition(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the loaded case saves here, writing the playlist with the modes just
                // applied. An expanded playlist is saved through SAVE_AFTER_EXPANDING, which
                // expandPlaylist sets.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // Force an update of the seekbar, the button icons, the title and the time labels.
                activity.updateSeekBar();
                // updateSeekBar never starts progressTimer, so a paused service gets the blink
                // timer restarted here.
                if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        } else if ("net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist was usable, so the screen asks the manager to build one. The
            // spinner shown by expandPlaylist stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status arrives.
            activity.expandPlaylist();
        } else if ("net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaybackOrder mode = activity.getPlaylistMode();
            Playlist playlist = intent.getParcelableExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.attachPlaylistToService(activity.playlist);
                activity.restoreListPosition(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the playlist extra is null, so an expansion that
            // returns nothing does not leave it running.
            activity.hideRefreshProgress();
        } else if ("net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("net.mivorio.dev24266.app227188.Audio22935.PlaylistManager.broadcast.ERROR".equals(action)) {
            String ps = intent.getStringExtra("net.mivorio.dev24266.app227188.PlaylistManager.extra.STATUS");
            if (ps != null) {
                // valueOf throws for a name that PlaylistStatus does not have. Only
                // ERROR_EXPANDING changes the screen.
                PlaylistStatus status = PlaylistStatus.valueOf(ps);
                switch (status) {
                    case ERROR_EXPANDING :
                        activity.hideRefreshProgress();
                        break;
                    default:
                }
            }
        }
    }
}
