/*
 * Reads media metadata from the first AssetFileDescriptor on a background thread and delivers the
 * resulting Station to a StationChangeListener when it finishes. extractMetadata fills a
 * StationBuilder from the retriever's tags. It returns Station.empty() when the first descriptor
 * is null or the retriever throws an IllegalArgumentException or another RuntimeException.
 * Cancelling the task drops the listener, so no result is delivered.
 */
package net.mivorio.dev24266.app227188;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataTask extends AsyncTask implements CancellableFuture {
   private StationChangeListener listener;

   public MetadataTask(StationChangeListener listener) {
      this.listener = listener;
   }

   /**
    * Only descriptors[0] is read and any further descriptors are ignored. An empty array fails on
    * the index, and that error is passed on by sneakyThrow.
    */
   private static Station extractMetadata(AssetFileDescriptor... descriptors) {
      try {
         MediaMetadataRetriever retriever = new MediaMetadataRetriever();
         if(descriptors[0] != null) {
            try {
               AssetFileDescriptor descriptor = descriptors[0];
               retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                     descriptor.getLength());
               // The artist tag is preferred; if it is missing, the album artist is used instead.
               return new StationBuilder()
                     .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                     .setArtist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null
                           ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                           : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                     .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                     .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                     .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                     .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
            } catch (IllegalArgumentException e) {
               e.printStackTrace();
            } catch (RuntimeException e) {
               e.printStackTrace();
            } finally {
               // The retriever is released on every path through the inner try, including the path
               // that returns a Station.
               retriever.release();
            }
         }

         return Station.empty();
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return extractMetadata((AssetFileDescriptor[])params);
   }

   @Override
   protected final void onCancelled() {
      this.listener = null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      Station station = (Station)result;
      // A result that arrives after cancellation, or after the listener was cleared, is dropped.
      if(!this.isCancelled() && this.listener != null) {
         this.listener.onStationChanged(station);
      }

   }

   // Rethrows a checked exception unchanged without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked, so at runtime the original throwable is thrown unchanged. The
      // RuntimeException return type only lets callers write throw sneakyThrow(...).
      throw (T)thrown;
   }
}
