/*
 * Holds one track's text details for a TrackCatalog. It starts with empty strings and an empty
 * entry list, so none of these fields is null.
 */
package net.mivorio.dev24266.app227188;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
   String title;
   String artist;
   String album;
   String year;
   List entries;
   final TrackCatalog owner;

   TrackInfo(TrackCatalog owner) {
      this.owner = owner;
      this.title = "";
      this.artist = "";
      this.album = "";
      this.year = "";
      this.entries = new ArrayList();
   }
}
