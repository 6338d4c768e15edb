/*
 * Sets a loaded drawable on an ImageView only while the view is still reachable and still tagged
 * with the same Integer id, then clears the tag. A view that has been re-tagged with another id is
 * left unchanged.
 */
package net.mivorio.dev24266.app227188;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TaggedImageCallback implements DrawableCallback {
   private final SoftReference viewRef;
   private final int tagId;

   public TaggedImageCallback(ImageView view, int tagId) {
      this.viewRef = new SoftReference(view);
      this.tagId = tagId;
   }

   @Override
   public final void onDrawableLoaded(Drawable drawable) {
      ImageView view = (ImageView)this.viewRef.get();
      if(view != null) {
         Object tag = view.getTag();
         if(tag != null && tag instanceof Integer) {
            Integer taggedId = (Integer)tag;
            if(taggedId.intValue() == this.tagId) {
               view.setTag(null);
               view.setImageDrawable(drawable);
            }
         }
      }

   }
}
