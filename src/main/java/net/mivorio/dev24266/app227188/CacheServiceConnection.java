/*
 * Stores the owner's AudioCacheService when the binding connects, marks it as bound and switches
 * the service to this screen's cache file. On disconnect it clears the bound flag and cancels the
 * owner's refresh task.
 */
package net.mivorio.dev24266.app227188;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Audio22935 owner;

   CacheServiceConnection(Audio22935 owner) {
      this.owner = owner;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.owner.audioCacheService = (AudioCacheService)((LocalBinder)binder).getService();
      this.owner.cacheServiceBound = true;
      AudioCacheService service = this.owner.audioCacheService;
      // The file name is a fixed literal, so every connect selects the same cache file.
      service.switchCache("Audio22935_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared and the sync task that uses the service is cancelled;
      // audioCacheService keeps its reference.
      this.owner.cacheServiceBound = false;
      if(this.owner.refreshTask != null) {
         this.owner.refreshTask.cancel(true);
         this.owner.refreshTask = null;
      }
   }
}
