/*
 * Deletes each given path on a background thread and reports one combined result to the callback
 * on the main thread.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files in the background and tells its callback whether all of them are gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface DeleteCallback {
        void onDeleted(boolean deleted);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            File file = new File(path);
            // A file already missing counts as deleted, and &= still evaluates every path, so one
            // failure doesn't stop deleting the rest. With no paths the result stays true.
            deleted &= !file.exists() || file.delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (callback != null) {
            callback.onDeleted(deleted);
        }
    }
}
