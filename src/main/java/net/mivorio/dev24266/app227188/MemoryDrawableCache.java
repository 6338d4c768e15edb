/*
 * Implements DrawableCache on Picasso's LruCache. Bitmaps are stored under the decimal string of
 * each id and wrapped back into BitmapDrawables on lookup.
 */
package net.mivorio.dev24266.app227188;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class MemoryDrawableCache implements DrawableCache {
   private final LruCache lru;
   private WeakReference contextRef = null;

   public MemoryDrawableCache(Context context) {
      this.lru = new LruCache(context);
      this.contextRef = new WeakReference(context);
   }

   @Override
   public final Drawable get(int id) {
      // A lookup needs both the cached bitmap and a live context for its Resources. If the context
      // has been collected, get returns null even though the bitmap is still cached.
      Bitmap bitmap = this.lru.get(Integer.toString(id));
      Context context;
      Resources resources;
      if(this.contextRef != null && (context = (Context)this.contextRef.get()) != null) {
         resources = context.getResources();
      } else {
         resources = null;
      }

      return bitmap != null && resources != null ? new BitmapDrawable(resources, bitmap) : null;
   }

   @Override
   public final void put(int id, Drawable drawable) {
      Bitmap bitmap;
      if(drawable instanceof BitmapDrawable) {
         bitmap = ((BitmapDrawable)drawable).getBitmap();
      } else {
         // Render other drawables into a bitmap of at least 1x1 pixels.
         int width = drawable.getIntrinsicWidth();
         int height = drawable.getIntrinsicHeight();
         // A drawable with no intrinsic size reports -1 by -1, so it is drawn into a 1x1 bitmap.
         bitmap = Bitmap.createBitmap(width > 0 ? width : 1, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
         drawable.draw(canvas);
      }

      if(bitmap != null) {
         this.lru.set(Integer.toString(id), bitmap);
      }

   }

   @Override
   public final boolean contains(int id) {
      // Answers from the bitmap alone, without needing the context, so it can be true while get
      // returns null.
      return this.lru.get(Integer.toString(id)) != null;
   }
}
