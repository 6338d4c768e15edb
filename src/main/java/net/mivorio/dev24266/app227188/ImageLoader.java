/*
 * Holds the state for loading icons from the activity_icons typed array on a worker thread. That
 * state is a request queue, a LoadWorker with its own thread, a drawable cache and a handler that
 * posts results back. The context and the typed array are held only weakly. reloadIcons recycles
 * the current array before obtaining a fresh one from the given Resources.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class ImageLoader {
   Thread thread;
   final ArrayList queue;
   final Handler handler;
   private int iconArrayId;
   final LoadWorker loadWorker;
   final DrawableCache cache;
   WeakReference contextRef;
   WeakReference arrayRef;

   ImageLoader(DrawableCache cache, Context context) {
      // A Handler created with no arguments binds to the constructing thread's Looper, so delivery
      // tasks posted to it run on that thread.
      this.handler = new Handler();
      this.loadWorker = new LoadWorker(this);
      this.contextRef = null;
      this.arrayRef = null;
      this.iconArrayId = 0;
      this.thread = new Thread(this.loadWorker);
      this.cache = cache;
      this.queue = new ArrayList();
      this.iconArrayId = R.array.activity_icons;
      this.contextRef = new WeakReference(context);
      Resources resources = context.getResources();
      if(resources != null) {
         this.arrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_icons));
      }
   }

   public final void recycleIcons() {
      if(this.arrayRef != null) {
         TypedArray icons = (TypedArray)this.arrayRef.get();
         if(icons != null) {
            icons.recycle();
         }
      }

   }

   public final void reloadIcons(Resources resources) {
      this.recycleIcons();
      if(resources != null) {
         this.arrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
      }

   }
}
