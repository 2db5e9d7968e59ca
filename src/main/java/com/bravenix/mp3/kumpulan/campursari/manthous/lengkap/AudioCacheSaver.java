/*
 * IntentService that saves the in-memory map registered under a file name back to that file on a
 * worker thread, holding a foreground notification while it works. The result goes out as a local
 * broadcast whose action ends in SAVED, CANCELLED or ERROR. foregroundNotification is also used by
 * AudioCacheUpdater under the same notification id.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Writes the map registered under FILENAME to that cache file and answers SAVED, CANCELLED (no map
 * is registered under the name any more) or ERROR. Started as a foreground service.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** The quiet notification of the cache's foreground work, on the channel of AudioCacheService. */
    static Notification foregroundNotification(Context context) {
        // setOnlyAlertOnce keeps a re-post under the same id from alerting again.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.status_downloading))
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOnlyAlertOnce(true)
                .build();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Goes foreground before any work and leaves it only after the reply has been sent.
        startForeground(R.id.audio_download_notification, foregroundNotification(this));
        String file = intent.getStringExtra(AudioCacheLoader.EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getCache(file);
        // CANCELLED is the default, so when no map is registered the file is never touched.
        String reply = "CANCELLED";
        if (map != null) {
            try {
                // write holds the map's lock, so setters wait until the file is saved.
                map.write(this, file);
                reply = "SAVED";
            } catch (Exception e) {
                reply = "ERROR";
            }
        }
        Intent broadcast = new Intent(AudioCacheLoader.PREFIX + "AudioCacheSaver.broadcast." + reply);
        broadcast.putExtra(AudioCacheLoader.EXTRA_FILENAME, file);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
        // true also removes the notification.
        stopForeground(true);
    }
}
