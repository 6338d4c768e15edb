/*
 * Runnable that scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, read when
 * it runs rather than when it is built.
 */
package net.mivorio.dev24266.app227188;

import android.widget.ScrollView;

final class RemoteScrollToPositionTask implements Runnable
{
  final ScrollView scrollView;
  final Audio22938 audio;

  RemoteScrollToPositionTask(Audio22938 activity, ScrollView sv)
  {
    audio = activity;
    scrollView = sv;
  }

  @Override
  public final void run()
  {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
