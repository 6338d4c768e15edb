/*
 * A single-method listener that receives the entry's URI and the status that was just set.
 */
package net.mivorio.dev24266.app227188;

/**
 * Told by an AudioCacheStore whenever the status of an entry is set.
 */
public interface CacheListener {
    void onStatusChanged(String fileUri, CacheSource status);
}
