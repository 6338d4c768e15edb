/*
 * Button listener that sets the activity's showingTrackInfo flag to false on any button press,
 * whatever index is passed.
 */
package net.mivorio.dev24266.app227188;

import android.content.DialogInterface;

final class DialogOkResetListener implements DialogInterface.OnClickListener
{
  final Audio22935 audio;

  DialogOkResetListener(Audio22935 activity)
  {
   audio = activity;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int idx)
  {
    audio.showingTrackInfo = false;
  }
}
