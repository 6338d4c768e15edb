/*
 * Seek bar listener that handles only user drags while a service exists. It seeks only when the
 * activity is playing its playlist, yet always shows the dragged position as time text. Touch
 * start and stop are ignored.
 */
package net.mivorio.dev24266.app227188;

import android.widget.SeekBar;

final class SeekBarProgressListener implements android.widget.SeekBar.OnSeekBarChangeListener
{
  final Audio22935 audio;

  SeekBarProgressListener(Audio22935 activity)
  {
   audio = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
  {
    if(fromUser && audio.audioService != null) {
      if(audio.isPlayingPlaylist())
          audio.audioService.seekTo(progress);
       audio.setCurrentTimeText(TimeFormatter.format(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekbar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekbar)
  {
  }
}
