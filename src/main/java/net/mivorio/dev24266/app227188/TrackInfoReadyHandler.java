/*
 * Listener for the station result of one item. It closes dialog 3 and drops the load task, takes
 * title and description from the item, and takes artist, album and year from the station, or empty
 * strings if it is null. It then clears the pending item and shows dialog 2 from the top.
 */
package net.mivorio.dev24266.app227188;

final class TrackInfoReadyHandler implements StationChangeListener
{
  final AudioItem item;
  final Audio22935 audio;

  TrackInfoReadyHandler(Audio22935 activity, AudioItem audioItem)
  {
    audio = activity;
    item = audioItem;
  }

  @Override
  public final void onStationChanged(Station station)
  {
    audio.removeDialog(3);
    audio.trackInfoLoadTask = null;
    audio.trackInfoTitle = item.getTitle();
    if(station != null) {
     audio.trackInfoArtist = station.getArtist();
      audio.trackInfoAlbum = station.getAlbum();
      audio.trackInfoYear = station.getYear();
    } else {
     audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
   audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getDescription();
    audio.trackInfoScrollY = 0;
   audio.showingTrackInfo = true;
    audio.trackInfoItem = null;
    audio.showDialog(2);
  }
}
