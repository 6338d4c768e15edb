package net.mivorio.dev24266.app227188;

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
      // Repeated runs alternate between VISIBLE (0) and INVISIBLE (4), which makes the time view
      // blink.
      if(audio.pendingFlag)
        audio.currentTimeView.setVisibility(0);
      else
     	audio.currentTimeView.setVisibility(4);
       audio.pendingFlag = !audio.pendingFlag;
    }
  }
}
