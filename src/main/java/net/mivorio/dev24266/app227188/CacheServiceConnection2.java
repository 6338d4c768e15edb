package net.mivorio.dev24266.app227188;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection
{
  final Audio22938 audio;

  CacheServiceConnection2(Audio22938 activity)
  {
    audio = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
   audio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
   audio.unusedFlag = true;
    // Selects this activity's cache data file as soon as the service connects.
    audio.audioCacheService.switchCache("Audio22938_cache.dat");
    Audio22938.access$4400();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
   // On disconnect the flag is cleared before access$6900 runs.
   audio.unusedFlag = false;
    Audio22938.access$6900(audio);
    Audio22938.access$4400();
  }
}
