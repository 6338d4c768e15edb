/*
 * Restores the cache map that AudioCacheSaver stored and reports the outcome by broadcast, all on
 * the IntentService's worker thread. onHandleIntent reads the whole file into a byte array and
 * rebuilds a Parcel from those bytes. AudioCacheMap.CREATOR then reads the entries back in the
 * order writeToParcel wrote them. A null cache after reading marks the failure, and the cancelled
 * flag outranks both success and failure. Every broadcast echoes the file name, so receivers can
 * tell which load answered.
 */
package net.mivorio.dev24266.app227188;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the cache map from the app's private file FILENAME, as AudioCacheSaver wrote it, in the
 * background. Broadcasts LOADED with the map as AUDIO_CACHE (an empty map while no such file was
 * saved yet), ERROR for an unreadable file, or CANCELLED when the service was stopped meanwhile.
 */
public class AudioCacheLoader extends IntentService {
    /**
     * Volatile because onDestroy writes it on the main thread while onHandleIntent reads it on the
     * worker thread.
     */
    private volatile boolean cancelled;

    public AudioCacheLoader() {
        super(AudioCacheLoader.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap cache = null;
        // getFileStreamPath resolves the name inside the app's private files folder, the same
        // place openFileOutput in AudioCacheSaver writes to.
        File file = this.getFileStreamPath(fileName);
        if (!file.exists()) {
            cache = new AudioCacheMap();
        } else {
            Parcel parcel = Parcel.obtain();
            try {
                byte[] data = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(data);
                } finally {
                    in.close();
                }
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the position at the end of the data, so without this rewind
                // createFromParcel would start reading past the entries.
                parcel.setDataPosition(0);
                cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                // A damaged file gives wrong lengths or unknown status names
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
        Intent i = new Intent();
        i.addCategory("android.intent.category.DEFAULT");
        i.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
        if (this.cancelled) {
            i.setAction("net.mivorio.dev24266.app227188.AudioCacheLoader.broadcast.CANCELLED");
        } else if (cache == null) {
            i.setAction("net.mivorio.dev24266.app227188.AudioCacheLoader.broadcast.ERROR");
        } else {
            i.setAction("net.mivorio.dev24266.app227188.AudioCacheLoader.broadcast.LOADED");
            i.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, cache);
        }
        this.sendBroadcast(i);
    }

    @Override
    public void onDestroy() {
        this.cancelled = true;
        super.onDestroy();
    }
}
