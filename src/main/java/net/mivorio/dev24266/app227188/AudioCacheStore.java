/*
 * Declares the cache operations on entries keyed by file URI. AudioCacheMap implements them,
 * derives the final cached path and the temporary download path from the URI, and reports status
 * changes to one CacheListener.
 */
package net.mivorio.dev24266.app227188;

/**
 * The audio cache: one CacheItem per file URI, with the path its file is kept under.
 */
public interface AudioCacheStore {
    CacheItem getItem(String name);

    boolean contains(String fileUri);

    CacheSource getStatus(String fileUri);

    String getCachedFilePath(String fileUri);

    String getCacheDirectory();

    boolean isCached(String fileUri);

    void setListener(CacheListener listener);

    void setStatus(String fileUri, CacheSource status);

    void updateItem(String fileUri, int progress, CacheSource status);

    void setPath(String fromUri, String toPath);

    void setComplete(String fileUri, boolean complete);

    void setProgress(String fileUri, int progress);

    String generatePath(String fileUri);

    String getTempPath(String fileUri);
}
