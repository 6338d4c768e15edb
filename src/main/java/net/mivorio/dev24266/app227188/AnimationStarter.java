/*
 * A Runnable that starts a given animation on a view when run. The view is held only weakly, so a
 * start that is still pending does not keep the view in memory.
 */
package net.mivorio.dev24266.app227188;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
   private final WeakReference viewRef;
   private final Animation animation;

   public AnimationStarter(View view, Animation animation) {
      this.viewRef = new WeakReference(view);
      this.animation = animation;
   }

   @Override
   public final void run() {
      View view = (View)this.viewRef.get();
      Animation animation = this.animation;
      // The animation is not started if the view was collected or is GONE.
      if(view != null && animation != null && view.getVisibility() != View.GONE) {
         view.startAnimation(animation);
      }

   }
}
