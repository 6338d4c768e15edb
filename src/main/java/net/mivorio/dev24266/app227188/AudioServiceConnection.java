/*
 * Connects an Audio22935 screen to its AudioService. On connect it stores the service, refreshes
 * the seek bar and starts the progress timer if playback is paused. It then reconciles the
 * screen's playlist with the one the service holds and finally starts the owner's refresh task. A
 * disconnect only clears the bound flag.
 */
package net.mivorio.dev24266.app227188;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
   final Audio22935 owner;

   AudioServiceConnection(Audio22935 owner) {
      this.owner = owner;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      // The service and the bound flag are stored before updateSeekBar, so that call can
      // use them.
      this.owner.audioService = (AudioService)((LocalBinder)binder).getService();
      this.owner.audioServiceBound = true;
      this.owner.updateSeekBar();
      // The timer is started only for the Paused state; every other state leaves it as it was.
      if(this.owner.audioService.getPlaybackState() == PlaybackState.Paused) {
         this.owner.progressTimer.start();
      }

      if(this.owner.playlist != null) {
         if(this.owner.audioService != null) {
            Playlist servicePlaylist = this.owner.audioService.getPlaylist();
            // If the service already holds a non-empty playlist, the screen adopts it only when
            // isSamePlaylist matches, and the list adapter is switched to the service's copy. A
            // different playlist in the service is left untouched.
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
               if(this.owner.playlist.isSamePlaylist(servicePlaylist)) {
                  this.owner.playlist = servicePlaylist;
                  this.owner.audioService.refresh();
                  AudioService service = this.owner.audioService;
                  service.setClientTag(this.owner.getClass().getName());
                  PlaylistAdapter adapter = (PlaylistAdapter)this.owner.getListAdapter();
                  if(adapter != null) {
                     adapter.setPlaylist(servicePlaylist);
                  }
               }
            } else {
               // The service has no playlist or an empty one, so the screen's own playlist is
               // pushed into the service instead.
               AudioService service = this.owner.audioService;
               servicePlaylist = this.owner.playlist;
               service.setPlaylist(servicePlaylist);
               this.owner.audioService.refresh();
               service = this.owner.audioService;
               service.setClientTag(this.owner.getClass().getName());
            }
         }
      }

      this.owner.startRefreshTask();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.owner.audioServiceBound = false;
   }
}
