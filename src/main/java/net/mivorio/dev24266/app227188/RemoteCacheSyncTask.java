package net.mivorio.dev24266.app227188;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs in the background to match the owner's audio cache records to its playlist, then refreshes
 * the list if anything changed. doInBackground visits every playlist item. It clears the complete
 * flag where the cached file is gone or storage is not ready, starts queued downloads when online,
 * and moves playback status marks onto the service's current track. It uses the owner's playlist,
 * audioCacheService and audioService fields, so owner must be set before execute. onPostExecute,
 * on the UI thread, notifies the adapter only for a reported change on a task that was not
 * cancelled.
 */
final class RemoteCacheSyncTask extends AsyncTask
{
  /**
   * Activity whose playlist, cache service and audio service the task reads and updates; it is set
   * directly as a field.
   */
  Audio22938 owner;

  @Override
  protected final Object doInBackground(Object params[])
  {
    boolean cacheChange = false;
    if(owner.playlist == null || owner.audioCacheService == null)
    {
      if(owner.playlist != null) {
        AudioCacheService service = owner.audioCacheService;
      }
    }
    else {
      // Storage and network state are read once per run, so a change mid-loop is only noticed on
      // the next run.
      boolean storageReady = NetworkState.isStorageReady();
      boolean online = NetworkState.isOnline();
      if(owner.audioService != null) {
        Playlist audioPlaylist = owner.audioService.getPlaylist();
        // If the service holds this screen's playlist, its current track is the item each entry is
        // compared with; otherwise AudioItem.empty() is used.
        boolean activePlaylist = owner.playlist.isSamePlaylist(audioPlaylist);
        AudioItem activeItem;
        int size;
        if(activePlaylist)
          activeItem = owner.audioService.getCurrentTrack();
        else
          activeItem = AudioItem.empty();
        size = owner.playlist.size();
        // The loop ends early when the task is cancelled and skips null entries.
        for(int i = 0; i < size && !isCancelled(); i++)
        {
          AudioItem currentItem = owner.playlist.getItem(i);
          if(currentItem == null)
            continue;
          String currentItemUrl = currentItem.getUri();
          boolean isActiveItem = AudioItem.isSame(currentItem, activeItem);
          if(owner.audioCacheService.contains(currentItemUrl))
          {
            CacheItem currentCacheItem = owner.audioCacheService.getItem(currentItemUrl);
            // A cached entry whose file can no longer be found is marked incomplete again
            if(currentCacheItem.isComplete() && (!storageReady || !owner.isTrackCached(currentItemUrl)))
            {
              owner.audioCacheService.setComplete(currentItemUrl, false);
              cacheChange = true;
            }
            CacheSource currentCacheStatus = currentCacheItem.getStatus();
            // A queued entry starts downloading only while online, and only when the item is
            // cacheable and not of a local type.
            if(online && currentCacheStatus == CacheSource.QUEUED)
            {
              if(currentItem.isCacheable() && !currentItem.getType().isLocal())
                owner.audioCacheService.download(currentItem.getUri(), false, false);
            } else
            if((currentCacheStatus == CacheSource.PLAYING || currentCacheStatus == CacheSource.STREAMING) && (!activePlaylist || !isActiveItem))
            {
              // PLAYING or STREAMING on an entry other than the service's current track becomes
              // STOPPED, clearing marks left from previous tracks.
              owner.audioCacheService.setStatus(currentItemUrl, CacheSource.STOPPED);
              cacheChange = true;
            }
          }
          // The current entry's status mirrors the service: STREAMING or PLAYING while playing,
          // PAUSED while paused, unchanged otherwise. This runs even when the cache has no entry
          // for it.
          if(activePlaylist && isActiveItem)
            if(owner.audioService.isPlaying())
              if(owner.audioService.isStreaming())
              {
                owner.audioCacheService.setStatus(currentItemUrl, CacheSource.STREAMING);
                cacheChange = true;
              } else
              {
                owner.audioCacheService.setStatus(currentItemUrl, CacheSource.PLAYING);
                cacheChange = true;
              }
            else
            if(owner.audioService.isPaused())
            {
              owner.audioCacheService.setStatus(currentItemUrl, CacheSource.PAUSED);
              cacheChange = true;
            }
        }

      } else
      {
        // Without an audio service only the missing-file check is made, so no downloads start and
        // no status changes.
        int size = owner.playlist.size();
        for(int i = 0; i < size && !isCancelled(); i++)
        {
          AudioItem currentItem = owner.playlist.getItem(i);
          if(currentItem == null)
            continue;
          String currentItemUrl = currentItem.getUri();
          if(owner.audioCacheService.contains(currentItemUrl) && owner.audioCacheService.getItem(currentItemUrl).isComplete() && (!storageReady || !owner.isTrackCached(currentItemUrl)))
          {
            owner.audioCacheService.setComplete(currentItemUrl, false);
            cacheChange = true;
          }
        }

      }
    }
    // The flag is boxed because this raw AsyncTask returns its result as Object.
    return new Boolean(cacheChange);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean cacheChanged = (Boolean)result;
    if(!isCancelled() && cacheChanged.booleanValue())
    {
      // The cast to BaseAdapter gives access to notifyDataSetChanged; a null adapter is skipped.
      BaseAdapter adapter = (BaseAdapter)owner.getListAdapter();
      if(adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
