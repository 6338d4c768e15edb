package net.mivorio.dev24266.app227188;

import android.view.View;

final class ToggleVisibilityTask implements Runnable
{
	final Audio22938 audio;
	
   ToggleVisibilityTask(Audio22938 activity)
   {
   	 audio=activity;
   }
   
  @Override
  public final void run()
  {
    if(audio.currentTimeView != null)
    {
      // Repeated runs alternate between VISIBLE and INVISIBLE, which makes the time view
      // blink.
      if(audio.blinkVisible)
        audio.currentTimeView.setVisibility(View.VISIBLE);
      else
     	audio.currentTimeView.setVisibility(View.INVISIBLE);
       audio.blinkVisible = !audio.blinkVisible;
    }
  }
}
