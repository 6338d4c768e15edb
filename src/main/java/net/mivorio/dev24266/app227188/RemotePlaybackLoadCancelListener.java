/*
 * When the dialog is cancelled and a track info load task exists, it cancels that task with
 * interruption, clears trackInfoItem and the task reference, and removes dialog 3.
 */
package net.mivorio.dev24266.app227188;

import android.content.DialogInterface;

final class RemotePlaybackLoadCancelListener implements DialogInterface.OnCancelListener
{
  final Audio22938 audio;

  RemotePlaybackLoadCancelListener(Audio22938 activity)
  {
   audio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    if(audio.trackInfoLoadTask != null)
    {
	audio.trackInfoLoadTask.cancel(true);
	audio.trackInfoItem = null;
	audio.trackInfoLoadTask = null;
	audio.removeDialog(3);
    }
  }
}
