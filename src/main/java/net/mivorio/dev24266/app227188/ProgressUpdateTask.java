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
        ttp = audio.audioService.getPosition();
         // A position of -1 shows "0:00" instead of a formatted time.
         if(ttp != -1)
        {
          audio.seekBar.setProgress(ttp);
           Audio22938.access$5400(audio, Audio22938.access$2400(ttp));
        } else
        {
          audio.seekBar.setProgress(ttp);
           Audio22938.access$5400(audio, "0:00");
        }
        // Reschedules itself every 1000 ms only while playing, so updates stop when playback does.
        if(audio.audioService.isPlaying())
           audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
      } else
      {
        Audio22938.access$3700();
      }
  }
}
