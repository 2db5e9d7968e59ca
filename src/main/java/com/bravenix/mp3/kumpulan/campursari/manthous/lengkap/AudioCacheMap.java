/*
 * Keeps one CacheItem per track key, holding its status, path, keep flag, progress and a
 * last-change time, guarded by the map's own lock. Every setter goes through item(), which creates
 * missing entries and stamps the time; mergeFrom compares those times to keep the newer side.
 * Listeners are called after the lock is released. read and write turn the map into and out of a
 * JSON object with an items array, and write goes through a .part file that is then renamed into
 * place.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache map: one {@link CacheItem} for each remote track, by its URI. Every status or keep
 * change is reported to the status listener; a file that a merge leaves behind is deleted and
 * reported to the delete listener. It is stored as a plain JSON file in the app's files dir.
 */
public class AudioCacheMap {

    public interface FileDeleteListener {
        void onFileDeleted(String key, String path, boolean wasDeleted);
    }

    /** The map of no file; the service replaces it with one of its own. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(null);

    public FileDeleteListener deleteListener;
    public AudioCacheApi.StatusListener statusListener;

    /**
     * Insertion order is kept, so write saves entries in the order they were first added.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();

    public AudioCacheMap(FileDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public synchronized boolean isTracked(String key) {
        // A null key is never tracked, and this check creates no entry.
        return key != null && items.containsKey(key);
    }

    /** The entry of key, or CacheItem.empty() when there is none. */
    public synchronized CacheItem getItem(String key) {
        CacheItem item = key != null ? items.get(key) : null;
        // Reads never add entries; only the setters add them, through item().
        return item != null ? item : CacheItem.empty();
    }

    /** A track is cached while its downloaded file is kept. */
    public synchronized boolean isCached(String key) {
        CacheItem item = getItem(key);
        // Both parts are needed: a kept entry with an empty path is not cached, and neither is a
        // path that is not marked kept.
        return item.keep && item.path.length() > 0;
    }

    public CacheItem.CacheStatus getStatus(String key) {
        return getItem(key).status;
    }

    public String getPath(String key) {
        return getItem(key).path;
    }

    public void setStatus(String key, CacheItem.CacheStatus status) {
        synchronized (this) {
            item(key).status = status;
        }
        // Notified after the lock is released, so the listener never runs while the map is locked.
        notifyStatus(key, status);
    }

    public void setKeep(String key, boolean keep) {
        CacheItem.CacheStatus status;
        synchronized (this) {
            CacheItem item = item(key);
            item.keep = keep;
            // The unchanged status is reported anyway, so listeners also hear of keep changes.
            status = item.status;
        }
        notifyStatus(key, status);
    }

    public synchronized void setPath(String key, String path) {
        // Null is stored as the empty string, which lets isCached and mergeFrom call length() and
        // equals() on path directly.
        item(key).path = path != null ? path : "";
    }

    public synchronized void setProgress(String key, int progress) {
        item(key).progress = progress;
    }

    /** The folder the downloads go to. */
    public String getDirectory() {
        // Needs ConnectivityHelper to have been initialised with a context.
        return new File(ConnectivityHelper.context.getFilesDir(), "audio_cache").getAbsolutePath();
    }

    /** A file in the cache folder for key: a hash of the URI before its last path segment. */
    public String createPath(String key) {
        // Keeps the last path segment and turns every character other than letters, digits, dot,
        // underscore and dash into an underscore; e.g. a key ending "/My Song.mp3" gives
        // "My_Song.mp3".
        String name = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // The hex hash of the whole key keeps two URIs with the same last segment apart; a
        // negative hashCode still yields a valid name, as eight hex digits.
        return new File(getDirectory(), Integer.toHexString(key.hashCode()) + "_" + name).getAbsolutePath();
    }

    /**
     * Takes each entry of other that this map lacks or holds in an older state. A kept file of the
     * replaced entry that the newer one no longer names is deleted.
     */
    public void mergeFrom(AudioCacheMap other) {
        Map<String, CacheItem> theirs;
        // Other's entries are copied under its own lock and then processed without it, so the two
        // maps are never locked at the same time.
        synchronized (other) {
            theirs = new LinkedHashMap<String, CacheItem>(other.items);
        }
        for (Map.Entry<String, CacheItem> entry : theirs.entrySet()) {
            String key = entry.getKey();
            CacheItem newer = entry.getValue().copy();
            CacheItem older;
            synchronized (this) {
                older = items.get(key);
                // A tie keeps this map's entry: e.g. both at time 1000, nothing is replaced; only
                // a strictly newer time wins.
                if (older != null && older.time >= newer.time) {
                    continue;
                }
                items.put(key, newer);
            }
            // Runs outside the lock and deletes only a kept file that the newer entry no longer
            // names: e.g. older kept at /a and newer at /b deletes /a, while a newer entry also
            // naming /a leaves the file alone.
            if (older != null && older.keep && older.path.length() > 0 && !older.path.equals(newer.path)) {
                File file = new File(older.path);
                // A file that is already gone is not reported.
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleteListener != null) {
                        deleteListener.onFileDeleted(key, older.path, deleted);
                    }
                }
            }
        }
    }

    /**
     * Callers must hold this map's lock.
     */
    private CacheItem item(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        // Every change made through here stamps the current time, which mergeFrom compares.
        item.time = System.currentTimeMillis();
        return item;
    }

    private void notifyStatus(String key, CacheItem.CacheStatus status) {
        // statusListener is read once into a local, so a concurrent change cannot slip in between
        // the null check and the call.
        AudioCacheApi.StatusListener listener = statusListener;
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    /** Reads a cache file of the app's files dir; FileNotFoundException when there is none. */
    static AudioCacheMap read(Context context, String file) throws IOException, JSONException {
        InputStream in = context.openFileInput(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            // Copies the file in 8 KB chunks until read signals the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        // A file without an items array throws JSONException.
        JSONArray list = new JSONObject(bytes.toString("UTF-8")).getJSONArray("items");
        AudioCacheMap map = new AudioCacheMap(null);
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.getJSONObject(i);
            CacheItem item = new CacheItem();
            item.path = json.optString("path", "");
            // A status name that the enum does not have makes valueOf throw
            // IllegalArgumentException.
            item.status = CacheItem.CacheStatus.valueOf(json.optString("status", "NONE"));
            item.keep = json.optBoolean("keep");
            item.progress = json.optInt("progress");
            // Times are kept exactly as stored, so a map read from disk merges by the times it was
            // saved with.
            item.time = json.optLong("time");
            // An entry without a key throws; when a key appears twice, the later entry wins.
            map.items.put(json.getString("key"), item);
        }
        return map;
    }

    /** Writes this map to a cache file of the app's files dir. */
    synchronized void write(Context context, String file) throws IOException, JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            list.put(new JSONObject().put("key", entry.getKey()).put("path", item.path)
                    .put("status", item.status.name()).put("keep", item.keep)
                    .put("progress", item.progress).put("time", item.time));
        }
        File target = context.getFileStreamPath(file);
        // The data goes first to a .part file, so a write that fails partway leaves the earlier
        // target file untouched.
        File part = new File(target.getPath() + ".part");
        FileOutputStream out = new FileOutputStream(part);
        try {
            out.write(new JSONObject().put("items", list).toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // A failed rename is raised as an IOException, so the caller sees the save as failed.
        if (!part.renameTo(target)) {
            throw new IOException("Unable to write " + target);
        }
    }
}
