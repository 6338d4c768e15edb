/*
 * Cancel listener that resets the activity's showingTrackInfo flag to false whenever its dialog is
 * cancelled.
 */
package net.mivorio.dev24266.app227188;

import android.content.DialogInterface;

final class RemoteDialogCancelResetListener implements DialogInterface.OnCancelListener
{
  final Audio22938 audio;

  RemoteDialogCancelResetListener(Audio22938 activity)
  {
    audio = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
   audio.showingTrackInfo = false;
  }
}
