package net.mivorio.dev24266.app227188;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies AudioCacheSaver results only when FILENAME matches the save in progress. Whether the
 * save succeeded, was cancelled or failed, a pending switchCache target is loaded next, so a
 * failed save never holds back the switch.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audioCacheService) {
        super();
        this.service = audioCacheService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("net.mivorio.dev24266.app227188.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastSaved(fileName);
                this.service.saving = false;
                this.service.savingFileName = "";
                // Saving state is cleared before the load starts. pendingFileName is emptied
                // afterwards, though startLoader has already cleared it once the load begins.
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.startLoader(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        } else if ("net.mivorio.dev24266.app227188.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastCancelled(fileName);
                this.service.saving = false;
                this.service.savingFileName = "";
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.startLoader(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        } else if ("net.mivorio.dev24266.app227188.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            String fileName = intent.getStringExtra("net.mivorio.dev24266.app227188.extra.FILENAME");
            if (fileName != null && fileName.equals(this.service.savingFileName)) {
                this.service.broadcastError();
                this.service.saving = false;
                this.service.savingFileName = "";
                if (this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
                    this.service.startLoader(this.service.pendingFileName);
                    this.service.pendingFileName = "";
                }
            }
        }
    }
}
