/*
 * Refreshes the owner's progress bar and elapsed-time text from the audio service's current
 * position. While the service is still playing, it reschedules itself on the progress bar one
 * second later, so updates stop once playback stops.
 */
package net.mivorio.dev24266.app227188;

final class ProgressUpdater implements Runnable {
   final Audio22935 owner;

   ProgressUpdater(Audio22935 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      if(this.owner.audioService != null) {
         if(this.owner.progressBar != null) {
            int position = this.owner.audioService.getCurrentPosition();
            if(position != -1) {
               this.owner.progressBar.setProgress(position);
               this.owner.setCurrentTimeText(TimeFormatter.format(position));
            } else {
               this.owner.progressBar.setProgress(position);
               this.owner.setCurrentTimeText("0:00");
            }

            if(this.owner.audioService.isPlaying()) {
               this.owner.progressBar.postDelayed(this.owner.progressUpdater, 1000L);
            }
         }
      }

   }
}
