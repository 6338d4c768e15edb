/*
 * Handles binding to the audio service. On connect it takes the service from the binder, marks the
 * activity bound, updates the seek bar and at the end starts the refresh task. If the service
 * already holds the same nonempty playlist, the activity adopts the service's instance and points
 * its adapter at it. If the service's playlist is null or empty, the activity's playlist is handed
 * to the service. Disconnect only clears serviceBound.
 */
package net.mivorio.dev24266.app227188;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
  final Audio22938 audio;

  PlaybackServiceConnection(Audio22938 activity)
  {
    audio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // The binder is cast to LocalBinder, so this expects a service in the same process.
    audio.audioService = (AudioService)((LocalBinder)service).getService();
    audio.serviceBound = true;
    audio.updateSeekBar();
    // The progress timer is started here only when the service reports Paused.
    if(audio.audioService.getPlaybackState() == PlaybackState.Paused)
    	 audio.progressTimer.start();
    if(audio.playlist != null && audio.audioService != null)
    {
      Playlist audioServicePlaylist = audio.audioService.getPlaylist();
      if(audioServicePlaylist != null && audioServicePlaylist.size() != 0)
      {
        // A different nonempty playlist in the service is left alone, and the activity keeps its
        // own.
        if(audio.playlist.isSamePlaylist(audioServicePlaylist))
        {
        audio.playlist = audioServicePlaylist;
          audio.audioService.refresh();
           audio.audioService.setClientTag(audio.getClass().getName());
          PlaylistAdapter adapter = (PlaylistAdapter)audio.getListAdapter();
          if(adapter != null)
            adapter.setPlaylist(audio.playlist);
        }
      } else
      {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.refresh();
         audio.audioService.setClientTag(audio.getClass().getName());
      }
    }
    audio.startRefreshTask();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    audio.serviceBound = false;
  }
}
