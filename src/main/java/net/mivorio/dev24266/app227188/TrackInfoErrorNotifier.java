package net.mivorio.dev24266.app227188;

import android.widget.Toast;

final class TrackInfoErrorNotifier implements Runnable
{
  final Audio22935 audio;

  TrackInfoErrorNotifier(Audio22935 activity)
  {
    audio = activity;
  }

  @Override
  public final void run()
  {
    audio.removeDialog(3);
    // Dialog 3 is removed first, then a long toast reports the failed lookup.
    Toast.makeText(audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
  }
}
