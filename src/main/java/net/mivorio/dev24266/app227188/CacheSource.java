/*
 * Eleven states covering caching, downloading and playback; because the name is what travels,
 * renaming a constant changes the broadcast value.
 */
package net.mivorio.dev24266.app227188;

/**
 * State of one audio cache entry. Broadcasts carry it by name.
 */
public enum CacheSource {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
