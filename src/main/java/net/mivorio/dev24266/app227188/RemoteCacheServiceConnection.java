/*
 * Connects Audio22938 to AudioCacheService by writing straight into the activity's fields. On
 * connect it stores the service and sets cacheServiceBound. On disconnect it clears the flag and
 * cancels any running refreshTask.
 */
package net.mivorio.dev24266.app227188;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RemoteCacheServiceConnection implements ServiceConnection
{
  final Audio22938 audio;

  RemoteCacheServiceConnection(Audio22938 activity)
  {
    audio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
   // The cast works only for an in-process service whose binder is a LocalBinder.
   audio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
   audio.cacheServiceBound = true;
    // Selects this activity's cache data file as soon as the service connects.
    audio.audioCacheService.switchCache("Audio22938_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
   // On disconnect the flag is cleared before the sync task that uses the service is cancelled.
   audio.cacheServiceBound = false;
    // cancel(true) may interrupt the task's thread. The field is then cleared so the activity no
    // longer holds the cancelled task.
    if (audio.refreshTask != null) {
      audio.refreshTask.cancel(true);
      audio.refreshTask = null;
    }
  }
}
