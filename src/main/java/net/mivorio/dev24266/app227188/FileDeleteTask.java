/*
 * An AsyncTask that runs the deletes off the main thread. It hands one combined result to
 * DeleteCallback, and that call happens on the main thread.
 */
package net.mivorio.dev24266.app227188;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths in the background and tells the callback whether all of
 * them are gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A path counts as gone if delete succeeded or the file was already missing. Because
            // &= does not short-circuit, every path is still tried after a failure. Example: a
            // path already missing plus one that deletes gives true.
            deleted &= file.delete() || !file.exists();
        }
        // With no paths given, the loop never runs and the result is true.
        return Boolean.valueOf(deleted);
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {
        this.callback.onDeleteFinished(deleted.booleanValue());
    }
}
