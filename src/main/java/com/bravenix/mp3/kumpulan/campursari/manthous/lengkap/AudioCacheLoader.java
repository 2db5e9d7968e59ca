/*
 * Runs as an IntentService, so intents are handled one at a time on a worker thread. The whole map
 * is read before the stopped flag is checked. The reply action is PREFIX plus the outcome, so
 * receivers register for the full action string.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;

/**
 * Reads the cache file FILENAME from the app's files dir, registers its map with
 * AudioCacheService.registerCache and answers LOADED, FILE_NOT_FOUND, CANCELLED (stopped before
 * the map was registered) or ERROR, echoing FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {

    static final String PREFIX = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.";
    static final String EXTRA_FILENAME = PREFIX + "extra.FILENAME";
    static final String EXTRA_MERGE_AND_DELETE = PREFIX + "extra.MERGE_AND_DELETE";

    /**
     * volatile because onDestroy sets it on the main thread while onHandleIntent reads it on the
     * worker thread.
     */
    private volatile boolean stopped;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra(EXTRA_FILENAME);
        String reply;
        try {
            AudioCacheMap map = AudioCacheMap.read(this, file);
            // If the service was destroyed while the file was being read, the map is dropped and
            // never registered.
            if (stopped) {
                reply = "CANCELLED";
            } else {
                AudioCacheService.registerCache(file, map);
                reply = "LOADED";
            }
        } catch (FileNotFoundException e) {
            // Must come before the general catch, because FileNotFoundException is also an
            // Exception.
            reply = "FILE_NOT_FOUND";
        } catch (Exception e) {
            reply = "ERROR";
        }
        Intent broadcast = new Intent(PREFIX + "AudioCacheLoader.broadcast." + reply);
        broadcast.putExtra(EXTRA_FILENAME, file);
        // Echoed back so the starter knows what to do with the loaded map; when the extra is
        // missing the echo is false.
        broadcast.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        stopped = true;
        super.onDestroy();
    }
}
