/*
 * One queued icon request: an index into the icon array and the callback to notify.
 */
package net.mivorio.dev24266.app227188;

final class LoadRequest {
   final ImageLoader owner;
   public DrawableCallback callback;
   public int resourceId;

   LoadRequest(ImageLoader owner) {
      this.owner = owner;
   }
}
