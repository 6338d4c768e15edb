/*
 * One instance per download; it ties each progress report to the URI that the report belongs to.
 */
package net.mivorio.dev24266.app227188;

/**
 * Hands FileFetcher's progress to FileDownloader's PROGRESS broadcast. FileDownloader sets
 * cancelled from the main thread; FileFetcher reads it between reads and stops.
 */
final class DownloadProgressListener {
    final FileDownloader downloader;
    final String fromUri;
    /**
     * Volatile, so a flag set on the main thread is seen by the fetch loop on its own thread
     * without any locking.
     */
    volatile boolean cancelled;

    DownloadProgressListener(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    final void onProgress(long currentBytes, long totalBytes) {
        this.downloader.broadcastProgress(this.fromUri, currentBytes, totalBytes);
    }
}
