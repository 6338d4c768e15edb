/*
 * Runnable that closes dialog 3, clears the load task and pending item, and sets the track info
 * from the item's title and description only, with artist, album, year and stream text emptied. It
 * then shows dialog 2 scrolled to the top.
 */
package net.mivorio.dev24266.app227188;

final class RemoteTrackInfoApplyTask implements Runnable
{
  final AudioItem item;
  final Audio22938 audio;

  RemoteTrackInfoApplyTask(Audio22938 activity, AudioItem audioItem)
  {
    audio = activity;
    item = audioItem;
  }

  @Override
  public final void run()
  {
   audio.removeDialog(3);
    audio.trackInfoLoadTask = null;
    audio.trackInfoItem = null;
    audio.trackInfoTitle = item.getTitle();
   audio.trackInfoArtist = "";
   audio.trackInfoAlbum = "";
   audio.trackInfoYear = "";
   audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
   audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
