/*
 * A mutable record whose defaults are an empty path, NONE status, no keep, zero progress and zero
 * time.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * One entry of an {@link AudioCacheMap}: the local path of a remote track, its download or play
 * status, and whether the downloaded file is kept.
 */
public class CacheItem {

    public enum CacheStatus {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
    }

    private static final CacheItem EMPTY = new CacheItem();

    public String path = "";
    public CacheStatus status = CacheStatus.NONE;
    public boolean keep;
    public int progress;
    /** When the entry last changed, from System.currentTimeMillis(); a merge keeps the newer. */
    public long time;

    /** The one "no entry" value. */
    public static CacheItem empty() {
        return EMPTY;
    }

    /**
     * Returns a separate instance with the same values, so changing the copy leaves the original,
     * including the shared empty() one, untouched.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.path = path;
        item.status = status;
        item.keep = keep;
        item.progress = progress;
        item.time = time;
        return item;
    }
}
