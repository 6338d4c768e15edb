/*
 * Receives stream statistics for one AudioItem, turns them into the text fields of the owner's
 * track info dialog and then shows that dialog. Dialog 3 is removed and trackInfoLoadTask cleared
 * first, so the loading state ends whether or not data arrived.
 */
package net.mivorio.dev24266.app227188;

final class AudioStatsCallback implements StreamInfoCallback {
   final Audio22935 owner;
   final AudioItem item;

   AudioStatsCallback(Audio22935 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamInfo info) {
      this.owner.removeDialog(3);
      this.owner.trackInfoLoadTask = null;
      // Both a null result and a result identical to StreamInfo.empty() take the else branch. That
      // branch shows only the item's title and description and sets the other fields to empty
      // strings.
      if(info != null && info != StreamInfo.empty()) {
         String separator = System.getProperty("line.separator");
         StringBuilder builder;
         String text;
         // When a song title is present, the dialog title is the item title, two line separators,
         // then the song title, so it reads as the item title, a blank line and the song title.
         if(info.getSongTitle().length() > 0) {
            builder = new StringBuilder();
            text = this.item.getTitle();
            builder = builder.append(text).append(separator).append(separator);
            text = info.getSongTitle();
            this.owner.trackInfoTitle = builder.append(text).toString();
         } else {
            this.owner.trackInfoTitle = this.item.getTitle();
         }

         String status;
         // Any nonzero status counts as online.
         if(info.getStatus() != 0) {
            status = "online";
         } else {
            status = "offline";
         }

         builder = new StringBuilder();
         // Each statistic goes on its own line: status, current listeners with the unique count in
         // parentheses, peak, max and bitrate. For example: "Current Listeners: 12 (9 unique)".
         String stats = builder.append("Status: ").append(status).append(separator).append("Current Listeners: ").append(info.getCurrentListeners()).append(" (").append(info.getUniqueListeners()).append(" unique)").toString() + separator + "Peak Listeners: " + info.getPeakListeners();
         StringBuilder statsBuilder = (new StringBuilder()).append(stats).append(separator);
         text = "Max Listeners: " + info.getMaxListeners();
         statsBuilder = statsBuilder.append(text).append(separator);
         text = "Bitrate: " + info.getBitrate();
         statsBuilder = statsBuilder.append(text);
         String empty = "";
         this.owner.trackInfoShoutcast = statsBuilder.toString();
         this.owner.trackInfoAlbum = empty;
         this.owner.trackInfoArtist = empty;
         this.owner.trackInfoYear = empty;
         this.owner.trackInfoDescription = this.item.getDescription();
      } else {
         this.owner.trackInfoTitle = this.item.getTitle();
         this.owner.trackInfoShoutcast = "";
         this.owner.trackInfoAlbum = "";
         this.owner.trackInfoArtist = "";
         this.owner.trackInfoYear = "";
         this.owner.trackInfoDescription = this.item.getDescription();
      }

      // The scroll position is reset so a newly shown dialog starts at the top.
      this.owner.trackInfoScrollY = 0;
      // showingTrackInfo is set before the dialog is shown.
      this.owner.showingTrackInfo = true;
      this.owner.trackInfoItem = null;
      this.owner.showDialog(2);
   }
}
