/*
 * Runnable that copies the service's current position into the seek bar and time text, then
 * reposts itself every 1000 ms while the service is playing; it stops once playback stops.
 */
package net.mivorio.dev24266.app227188;

final class ProgressUpdateTask implements Runnable
{
  final Audio22938 audio;

  ProgressUpdateTask(Audio22938 activity)
  {
   audio = activity;
  }
  
  @Override
  public final void run()
  {
    int ttp;
    if(audio.audioService != null)
      if( audio.seekBar != null)
      {
        ttp = audio.audioService.getCurrentPosition();
         // A position of -1 is still passed to setProgress, but the text shows 0:00 instead of a
         // formatted time.
         if(ttp != -1)
        {
          audio.seekBar.setProgress(ttp);
           audio.setCurrentTimeText(TimeFormatter.format(ttp));
        } else
        {
          audio.seekBar.setProgress(ttp);
           audio.setCurrentTimeText("0:00");
        }
        if(audio.audioService.isPlaying())
           audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
      }
  }
}
