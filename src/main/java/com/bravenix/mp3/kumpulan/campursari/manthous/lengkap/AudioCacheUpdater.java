/*
 * Records a finished download in a cache file on a worker thread while holding a foreground
 * notification. It prefers the map registered with AudioCacheService, so the running cache sees
 * the change, falls back to the stored file, and starts an empty map when there is no file yet.
 * The result is then written back to the file.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;

/**
 * SET_DOWNLOADED: marks KEY downloaded and kept at PATH in the cache file AUDIO_CACHE_FILENAME
 * (the registered map, else the file as stored) and saves that file. Answers SAVED or ERROR with
 * the extras it was given. Started as a foreground service.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startForeground(R.id.audio_download_notification, AudioCacheSaver.foregroundNotification(this));
        String file = intent.getStringExtra(AudioCacheLoader.PREFIX + "extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(AudioCacheLoader.PREFIX + "extra.KEY");
        String reply = "SAVED";
        try {
            AudioCacheMap map = AudioCacheService.getCache(file);
            if (map == null) {
                try {
                    map = AudioCacheMap.read(this, file);
                } catch (FileNotFoundException e) {
                    // No stored file yet, so an empty map is used and the write below creates the
                    // file.
                    map = new AudioCacheMap(null);
                }
            }
            // Path and keep are set before the status, so when setStatus tells a listener
            // DOWNLOADED, the entry already counts as cached.
            map.setPath(key, intent.getStringExtra(AudioCacheLoader.PREFIX + "extra.PATH"));
            map.setKeep(key, true);
            map.setStatus(key, CacheItem.CacheStatus.DOWNLOADED);
            // Written even when the map is the registered one, so the file matches what is in
            // memory.
            map.write(this, file);
        } catch (Exception e) {
            // Any failure, whether reading the file, a bad JSON entry or the write itself, gives
            // ERROR.
            reply = "ERROR";
        }
        Intent broadcast = new Intent(AudioCacheLoader.PREFIX + "AudioCacheUpdater.broadcast." + reply);
        // All incoming extras are copied, so the receiver can match the reply to the KEY and PATH
        // it sent.
        broadcast.putExtras(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        stopForeground(true);
    }
}
