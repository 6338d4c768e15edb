/*
 * Receives a drawable once a load for it has finished.
 */
package net.mivorio.dev24266.app227188;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
   void onDrawableLoaded(Drawable drawable);
}
