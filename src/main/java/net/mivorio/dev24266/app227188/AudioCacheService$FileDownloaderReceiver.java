package net.mivorio.dev24266.app227188;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Maps FileDownloader results onto entry status and relays them as AudioCacheService broadcasts.
 * URIs not in the current cache are ignored, for example after a different cache was loaded. It
 * reads service.cache directly; onDestroy unregisters this receiver before setting cache to null.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audioCacheService) {
        super();
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mivorio.dev24266.app227188.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                String toPath = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.TO_PATH");
                this.service.cache.setStatus(fromUri, CacheSource.DOWNLOADING);
                this.service.broadcastDownloading(fromUri, toPath);
            }
        }
        if ("net.mivorio.dev24266.app227188.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                String toPath = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.TO_PATH");
                // The entry is marked complete before its status becomes DOWNLOADED.
                this.service.cache.setComplete(fromUri, true);
                this.service.cache.setStatus(fromUri, CacheSource.DOWNLOADED);
                boolean autoPlay = intent.getBooleanExtra("net.mivorio.dev24266.app227188.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(fromUri, toPath, autoPlay);
            }
        } else if ("net.mivorio.dev24266.app227188.FileDownloader.broadcast.CANCELLED".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                // A cancelled download only updates the status; nothing is relayed to the app.
                this.service.cache.setStatus(fromUri, CacheSource.CANCELLED);
            }
        } else if ("net.mivorio.dev24266.app227188.FileDownloader.broadcast.ERROR".equals(action)) {
            String fromUri = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0 && this.service.cache.contains(fromUri)) {
                this.service.cache.setStatus(fromUri, CacheSource.ERROR);
                String errorMessage = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.ERROR_MESSAGE");
                // Without a message, a generic error with an empty file extra is sent.
                if (errorMessage != null && errorMessage.length() > 0) {
                    this.service.broadcastErrorMessage(fromUri, errorMessage);
                } else {
                    this.service.broadcastError();
                }
            }
        }
    }
}
