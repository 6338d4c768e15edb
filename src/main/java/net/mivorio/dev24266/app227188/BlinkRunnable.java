/*
 * Toggles the owner's blinkView between visible and invisible on each run, then flips blinkVisible
 * so the next run shows the opposite state. Nothing happens while blinkView is null.
 */
package net.mivorio.dev24266.app227188;

import android.view.View;

final class BlinkRunnable implements Runnable {
   final Audio22935 owner;

   BlinkRunnable(Audio22935 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      if(this.owner.blinkView != null) {
         if(this.owner.blinkVisible) {
            this.owner.blinkView.setVisibility(View.VISIBLE);
         } else {
            this.owner.blinkView.setVisibility(View.INVISIBLE);
         }

         this.owner.blinkVisible = !this.owner.blinkVisible;
      }

   }
}
