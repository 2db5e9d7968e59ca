/*
 * Declares only the listener through which a status change of an item, named by its key, is
 * reported.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * The cache calls that AudioCacheService offers, with the listener told of every status change of
 * a cached item.
 */
public interface AudioCacheApi {

    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheStatus status);
    }
}
