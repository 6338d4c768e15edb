package net.mivorio.dev24266.app227188;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheLoader results only when FILENAME matches the load in progress, so results of
 * earlier or superseded loads are dropped.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audioCacheService) {
        super();
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mivorio.dev24266.app227188.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFileName)) {
                this.service.loadedFileName = fileName;
                // The loaded map replaces the whole cache and gets a new listener right away, so
                // the AUDIO_CACHE extra must be present. Loading state is cleared only after the
                // LOADED broadcast is sent.
                this.service.cache = (AudioCacheMap) intent.getParcelableExtra("net.mivorio.dev24266.app227188.extra.AUDIO_CACHE");
                if (fileName.equals(this.service.pendingFileName)) {
                    this.service.pendingFileName = "";
                }
                this.service.cache.setListener(new LoaderCacheListener(this));
                this.service.broadcastLoaded(fileName);
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        } else if ("net.mivorio.dev24266.app227188.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFileName)) {
                this.service.broadcastCancelled(fileName);
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        } else if ("net.mivorio.dev24266.app227188.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.loadingFileName)) {
                this.service.broadcastError();
                this.service.loading = false;
                this.service.loadingFileName = "";
            }
        }
    }
}
