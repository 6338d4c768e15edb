/*
 * Drains the owner's request queue from front to back. Each request is served from the cache or by
 * reading the icon array, and a delivery task is posted to the owner's handler so callbacks run on
 * that handler's thread. The whole drain holds this worker's own lock.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoadWorker implements Runnable {
   final ImageLoader owner;

   LoadWorker(ImageLoader owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      synchronized(this) {
         while(this.owner.queue.size() > 0) {
            LoadRequest request = (LoadRequest)this.owner.queue.remove(0);
            if(request != null) {
               // A cached, non-null entry skips the icon array; DeliverCachedTask reads it from
               // the cache again when it runs.
               if(this.owner.cache.contains(request.resourceId) && this.owner.cache.get(request.resourceId) != null) {
                  this.owner.handler.post(new DeliverCachedTask(this, request));
                  continue;
               }

               Context context;
               if(this.owner.contextRef != null) {
                  context = (Context)this.owner.contextRef.get();
               } else {
                  context = null;
               }

               TypedArray icons;
               if(this.owner.arrayRef != null) {
                  icons = (TypedArray)this.owner.arrayRef.get();
               } else {
                  icons = null;
               }

               // The icon array is only weakly held; reload it when it has been collected.
               if(icons == null && context != null) {
                  this.owner.reloadIcons(context.getResources());
                  if(this.owner.arrayRef != null) {
                     icons = (TypedArray)this.owner.arrayRef.get();
                  }
               }

               // The id is used as an index, so it must be non-negative, below 16777215 and below
               // the array length. With a 10-icon array, id 10 is dropped and its callback never
               // runs.
               if(context != null && icons != null && request != null && request.resourceId >= 0 && request.resourceId < 16777215
                     && request.resourceId < icons.length()) {
                  try {
                     Drawable drawable = icons.getDrawable(request.resourceId);
                     if(drawable != null) {
                        // The drawable is cached before delivery is posted, so a later request for
                        // the same id takes the cached path.
                        this.owner.cache.put(request.resourceId, drawable);
                        this.owner.handler.post(new DeliverDrawableTask(this, request, drawable));
                     }
                  } catch (Resources.NotFoundException e) {
                     // Missing icons are skipped.
                  }
               }
            }
         }
      }
   }
}
