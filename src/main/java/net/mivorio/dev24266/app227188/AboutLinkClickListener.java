/*
 * Click listener that keeps a link string and, on any click of any view, passes it to the
 * activity's openLink method.
 */
package net.mivorio.dev24266.app227188;

import android.view.View;

final class AboutLinkClickListener implements android.view.View.OnClickListener
{
  final String url;
  final About19701 about;

  AboutLinkClickListener(About19701 activity, String s)
  {
  about = activity;
    url = s;
  }

  @Override
  public final void onClick(View view)
  {
    about.openLink(url);
  }
}
