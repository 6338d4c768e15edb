/*
 * Stores the cache map from the AUDIO_CACHE extra on the IntentService's worker thread. The map
 * writes itself into a Parcel, and the marshalled bytes replace the private file FILENAME, which
 * AudioCacheLoader reads back later. The broadcast action is the fixed prefix plus the result
 * word. The result starts as ERROR and becomes SAVED only after the write and close succeed; a
 * stop request seen afterwards turns it into CANCELLED.
 */
package net.mivorio.dev24266.app227188;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME in the background, then broadcasts
 * SAVED, ERROR, or CANCELLED when the service was stopped meanwhile. The file holds the map as
 * written to a Parcel.
 */
public class AudioCacheSaver extends IntentService {
    /**
     * Volatile: written by onDestroy on the main thread, read on the worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheSaver() {
        super(AudioCacheSaver.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
        String result = "ERROR";
        Parcel parcel = Parcel.obtain();
        try {
            cache.writeToParcel(parcel, 0);
            FileOutputStream out = this.openFileOutput(fileName, MODE_PRIVATE);
            try {
                out.write(parcel.marshall());
            } finally {
                out.close();
            }
            result = "SAVED";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        if (this.cancelled) {
            result = "CANCELLED";
        }
        Intent i = new Intent();
        i.setAction("net.mivorio.dev24266.app227188.AudioCacheSaver.broadcast." + result);
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        this.sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        this.cancelled = true;
        super.onDestroy();
    }
}
