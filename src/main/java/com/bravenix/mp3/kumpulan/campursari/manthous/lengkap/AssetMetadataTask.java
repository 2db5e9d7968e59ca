/*
 * Background task that reads an asset track's tags with MediaMetadataRetriever and gives the
 * listener the TrackInfo, or null when reading failed.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/**
 * Reads the tags of an asset track.
 */
public class AssetMetadataTask extends MetadataTask<AssetFileDescriptor, TrackInfo> {

    private final TrackInfoListener listener;

    public AssetMetadataTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... files) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Offset and length are passed because an asset descriptor points into a region of the
            // app's package file.
            retriever.setDataSource(files[0].getFileDescriptor(), files[0].getStartOffset(), files[0].getLength());
            return FileMetadataTask.read(retriever);
        } catch (RuntimeException e) {
            // Any failure of the retriever reaches the listener as a null result.
            return null;
        } finally {
            // The retriever and the descriptor it was handed are closed whether or not reading
            // worked.
            FileMetadataTask.close(retriever);
            try {
                files[0].close();
            } catch (java.io.IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo trackInfo) {
        listener.onTrackInfo(trackInfo);
    }
}
