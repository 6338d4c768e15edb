/*
 * Posted to the loader's handler to give a request's callback a drawable already held in the
 * owner's cache. The cache is read again at delivery time, so nothing is delivered if the callback
 * is null or the entry is gone by then.
 */
package net.mivorio.dev24266.app227188;

import android.graphics.drawable.Drawable;

final class DeliverCachedTask implements Runnable {
   final LoadWorker worker;
   final LoadRequest request;

   DeliverCachedTask(LoadWorker worker, LoadRequest request) {
      this.worker = worker;
      this.request = request;
   }

   @Override
   public final void run() {
      if(this.request.callback != null) {
         DrawableCache cache = this.worker.owner.cache;
         int resourceId = this.request.resourceId;
         Drawable drawable = cache.get(resourceId);
         if(drawable != null) {
            DrawableCallback callback = this.request.callback;
            callback.onDrawableLoaded(drawable);
         }
      }

   }
}
