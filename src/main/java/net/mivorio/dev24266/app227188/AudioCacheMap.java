/*
 * Holds the audio cache as a map from file URI to CacheItem values and carries it across processes
 * as a Parcel. Every change goes through edit: a builder made from the stored item, or a fresh one
 * for an unknown URI, takes the new fields, and the built item replaces the entry. Setters
 * therefore never fail on an unknown URI. Only status changes, through setStatus and updateItem,
 * reach the listener, and it is called after the lock is released. Reading an unknown URI gives
 * CacheItem.empty() and adds nothing.
 */
package net.mivorio.dev24266.app227188;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache kept in memory: one CacheItem per file URI. Setting a value on an unknown URI
 * adds its entry. Files go to the app's folder on external storage. Methods are synchronized
 * because the screens' cache sync runs in the background.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    // Stands for "no cache yet"; AudioCacheService replaces it with a new map
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    /**
     * Must mirror writeToParcel field for field: an int count, then for each entry the URI string
     * followed by the CacheItem's own parcel layout.
     */
    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                String fileUri = in.readString();
                // Fills items directly, not through the setters, so rebuilding a map never
                // notifies a listener.
                map.items.put(fileUri, CacheItem.CREATOR.createFromParcel(in));
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
    /**
     * Touched only under this object's lock; edit takes no lock itself and relies on its
     * synchronized callers.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    private CacheItemBuilder edit(String fileUri) {
        CacheItem item = this.items.get(fileUri);
        return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
    }

    @Override
    public final synchronized CacheItem getItem(String name) {
        CacheItem item = this.items.get(name);
        // An unknown URI yields the shared empty item instead of null, so getStatus,
        // getCachedFilePath and isCached need no null checks, and the map is left unchanged.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public final synchronized boolean contains(String fileUri) {
        return this.items.containsKey(fileUri);
    }

    @Override
    public final CacheSource getStatus(String fileUri) {
        return this.getItem(fileUri).getStatus();
    }

    @Override
    public final String getCachedFilePath(String fileUri) {
        return this.getItem(fileUri).path;
    }

    @Override
    public final String getCacheDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/data/net.mivorio.dev24266.app227188/cache/audio";
    }

    @Override
    public final boolean isCached(String fileUri) {
        return this.getItem(fileUri).isComplete();
    }

    @Override
    public final synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final void setStatus(String fileUri, CacheSource status) {
        this.updateItem(fileUri, this.getItem(fileUri).progress, status);
    }

    @Override
    public final void updateItem(String fileUri, int progress, CacheSource status) {
        CacheListener notify;
        synchronized (this) {
            CacheItemBuilder builder = this.edit(fileUri);
            builder.progress = progress;
            builder.status = status;
            this.items.put(fileUri, builder.build());
            // The listener is copied under the lock and called after it is released, so the
            // listener's work never holds up other threads waiting on the map.
            notify = this.listener;
        }
        if (notify != null) {
            notify.onStatusChanged(fileUri, status);
        }
    }

    @Override
    public final synchronized void setPath(String fromUri, String toPath) {
        CacheItemBuilder builder = this.edit(fromUri);
        builder.path = toPath;
        this.items.put(fromUri, builder.build());
    }

    @Override
    public final synchronized void setComplete(String fileUri, boolean complete) {
        CacheItemBuilder builder = this.edit(fileUri);
        builder.complete = complete;
        this.items.put(fileUri, builder.build());
    }

    @Override
    public final synchronized void setProgress(String fileUri, int progress) {
        CacheItemBuilder builder = this.edit(fileUri);
        builder.progress = progress;
        this.items.put(fileUri, builder.build());
    }

    // A file name made from the URI's hash, keeping the URI's extension
    @Override
    public final String generatePath(String fileUri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(fileUri);
        // Example: a URI ending in song.mp3 whose hashCode is 255 gives the cache folder plus
        // /ff.mp3; a negative hash gives eight hex digits, and a URI with no extension gets no
        // dot.
        return this.getCacheDirectory() + "/" + Integer.toHexString(fileUri.hashCode())
                + (extension != null && extension.length() > 0 ? "." + extension : "");
    }

    // FileFetcher writes here first and renames the file when the download is complete
    @Override
    public final String getTempPath(String fileUri) {
        return this.generatePath(fileUri) + ".tmp";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final synchronized void writeToParcel(Parcel dest, int flags) {
        // Synchronized so the count written matches the entries iterated, even while the
        // background sync changes the map.
        dest.writeInt(this.items.size());
        for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
