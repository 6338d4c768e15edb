/*
 * Contract for storing and looking up drawables by an integer id.
 */
package net.mivorio.dev24266.app227188;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
   Drawable get(int id);

   void put(int id, Drawable drawable);

   boolean contains(int id);
}
