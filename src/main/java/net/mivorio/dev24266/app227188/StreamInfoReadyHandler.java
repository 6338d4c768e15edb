/*
 * Callback that receives stream info for one item. It closes dialog 3 and drops the load task,
 * fills the activity's track info fields, clears the pending item, and shows dialog 2 scrolled to
 * the top.
 */
package net.mivorio.dev24266.app227188;

final class StreamInfoReadyHandler implements StreamInfoCallback
{

  final AudioItem item;
  final Audio22938 audio;

  StreamInfoReadyHandler(Audio22938 activity, AudioItem audioItem)
  {
   audio = activity;
    item = audioItem;
  }

  @Override
  public final void onStreamInfo(StreamInfo streaminfo)
  {
    audio.removeDialog(3);
    audio.trackInfoLoadTask = null;
    // A null result, or the StreamInfo.empty() instance compared by reference, leaves just the
    // item's title and an empty stream text.
    if(streaminfo != null && streaminfo != StreamInfo.empty())
    {
      String nl = System.getProperty("line.separator");
      // When a song title is present, the title is item title, two line separators and the song
      // title, so a blank line divides the two.
      if(streaminfo.getSongTitle().length() > 0)
        audio.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(nl).append(nl).append(streaminfo.getSongTitle()).toString();
      else
        audio.trackInfoTitle = item.getTitle();
     // Five lines: Status online if getStatus() is nonzero, else offline; current listeners with
     // the unique count in brackets; peak listeners; max listeners; bitrate.
     audio.trackInfoShoutcast = (new StringBuilder()).append(streaminfo.getStatus() != 0 ? "Status: online" : "Status: offline").append(nl).append("Current Listeners: ").append(streaminfo.getCurrentListeners()).append(" (").append(streaminfo.getUniqueListeners()).append(" unique)").append(nl).append("Peak Listeners: ").append(streaminfo.getPeakListeners()).append(nl).append("Max Listeners: ").append(streaminfo.getMaxListeners()).append(nl).append("Bitrate: ").append(streaminfo.getBitrate()).toString();
    } else
    {
      audio.trackInfoTitle = item.getTitle();
      audio.trackInfoShoutcast = "";
    }
    // Artist, album and year are always emptied, and the flag and scroll offset are set before
    // showDialog(2) so the dialog opens fresh at the top.
    audio.trackInfoArtist = "";
   audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.trackInfoItem = null;
    audio.showDialog(2);
  }
}
