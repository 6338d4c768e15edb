/*
 * Downloads one URL into a target file on the calling thread, blocking until the body has been
 * read. The response code and content type are checked before any file is opened. The body then
 * streams into a temp file, and listener.cancelled is checked before every read. Progress is
 * reported in 64 KB steps, and the temp file is renamed into place at the end. The outer finally
 * removes the temp file unless the rename succeeded, and it always disconnects.
 */
package net.mivorio.dev24266.app227188;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL into a file over HTTP. The body goes to a ".tmp" file beside the target, which is
 * renamed to the target only when the whole body arrived, so a cancelled or failed download leaves
 * no file behind.
 */
final class FileFetcher {
    // Progress is reported at most once per this many bytes, and at the end
    private static final int PROGRESS_STEP = 64 * 1024;

    private FileFetcher() {
    }

    /**
     * Throws an IOException for a reply other than 200 or one whose MIME type is listed as
     * unacceptable. Returns quietly when the listener is cancelled.
     */
    static void download(String fromUri, File file, String acceptHeader,
            Collection<String> unacceptableMimeTypes, DownloadProgressListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(fromUri).openConnection();
        // The temp path is the target path plus ".tmp"; for example, song.mp3 becomes
        // song.mp3.tmp. Opening the stream truncates any file left from an earlier run.
        File tempFile = new File(file.getPath() + ".tmp");
        boolean complete = false;
        try {
            if (acceptHeader != null && acceptHeader.length() > 0) {
                conn.setRequestProperty("Accept", acceptHeader);
            }
            // getResponseCode sends the request, so the Accept header has to be set before this
            // call.
            int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + responseCode + " for " + fromUri);
            }
            String contentType = conn.getContentType();
            if (contentType != null && unacceptableMimeTypes != null) {
                // Parameters after ';' are dropped and the type is lowercased, so "Text/HTML;
                // charset=utf-8" becomes "text/html". The collection must hold lowercase types for
                // a match.
                String mimeType = contentType.split(";")[0].trim().toLowerCase(Locale.US);
                if (unacceptableMimeTypes.contains(mimeType)) {
                    throw new IOException("Unacceptable content type " + mimeType + " for " + fromUri);
                }
            }
            // getContentLength gives -1 when the server sends no usable length, and listeners
            // receive that -1 as totalBytes.
            long totalBytes = conn.getContentLength();
            long currentBytes = 0;
            long reportedBytes = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // Cancellation is checked before each read, so it takes effect within one
                // 8192-byte buffer.
                while (!listener.cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    currentBytes += count;
                    // With full 8192-byte reads, the first report comes after 8 reads, at 65536
                    // bytes.
                    if (currentBytes - reportedBytes >= PROGRESS_STEP) {
                        listener.onProgress(currentBytes, totalBytes);
                        reportedBytes = currentBytes;
                    }
                }
            } finally {
                // Both streams are closed even when a read or a write throws.
                out.close();
                in.close();
            }
            // Returning here leaves complete false, so the finally block deletes the partial file;
            // the caller sees no exception for a cancel.
            if (listener.cancelled) {
                return;
            }
            // Sends a final report for bytes past the last step. For example, a 100000-byte body
            // reports at 65536 and again at 100000. An empty body reports nothing.
            if (reportedBytes != currentBytes) {
                listener.onProgress(currentBytes, totalBytes);
            }
            // renameTo signals failure only through its result, so that result is turned into an
            // IOException here.
            if (!tempFile.renameTo(file)) {
                throw new IOException("Could not write " + file.getPath());
            }
            complete = true;
        } finally {
            // This covers every early exit: an HTTP error, an unacceptable type, a read failure, a
            // cancel and a failed rename.
            if (!complete) {
                tempFile.delete();
            }
            conn.disconnect();
        }
    }
}
