/*
 * Posted to the loader's handler to hand a freshly loaded drawable to the request's callback. A
 * request without a callback is skipped.
 */
package net.mivorio.dev24266.app227188;

import android.graphics.drawable.Drawable;

final class DeliverDrawableTask implements Runnable {
   final LoadWorker worker;
   final LoadRequest request;
   final Drawable drawable;

   DeliverDrawableTask(LoadWorker worker, LoadRequest request, Drawable drawable) {
      this.worker = worker;
      this.request = request;
      this.drawable = drawable;
   }

   @Override
   public final void run() {
      if(this.request.callback != null) {
         DrawableCallback callback = this.request.callback;
         callback.onDrawableLoaded(this.drawable);
      }

   }
}
