/*
 * Plain JUnit tests of AudioCacheMap, with no Android runner. The first follows one key through
 * status, path and keep changes and records every report the status listener hears. The second
 * fills two maps at staggered times, merges one into the other, and checks which paths win and
 * which replaced file is deleted.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioCacheMapTest {

    @Test
    public void cachedFollowsKeepAndEveryChangeIsReported() {
        final List<String> changes = new ArrayList<String>();
        // No file-delete listener is given, since this test deletes nothing.
        AudioCacheMap map = new AudioCacheMap(null);
        map.statusListener = new AudioCacheApi.StatusListener() {
            @Override
            public void onStatusChanged(String key, CacheItem.CacheStatus status) {
                changes.add(key + "=" + status);
            }
        };
        // An unknown key yields the shared empty item, compared by reference.
        assertSame(CacheItem.empty(), map.getItem("u"));
        assertFalse(map.isTracked("u"));

        map.setStatus("u", CacheItem.CacheStatus.QUEUED);
        map.setPath("u", "/cache/u.wav");
        assertTrue(map.isTracked("u"));
        // A path alone does not make the entry cached; keep must also be true.
        assertFalse(map.isCached("u"));
        map.setKeep("u", true);
        assertTrue(map.isCached("u"));
        map.setKeep("u", false);
        assertFalse(map.isCached("u"));
        // Four calls produced three reports, each still carrying the status QUEUED.
        assertEquals("[u=QUEUED, u=QUEUED, u=QUEUED]", changes.toString());
    }

    @Test
    public void mergeKeepsTheNewerEntryAndDeletesTheFileItReplaces() throws Exception {
        File oldFile = File.createTempFile("old", ".wav");
        final List<String> deleted = new ArrayList<String>();
        AudioCacheMap mine = new AudioCacheMap(new AudioCacheMap.FileDeleteListener() {
            @Override
            public void onFileDeleted(String key, String path, boolean wasDeleted) {
                deleted.add(key + ":" + wasDeleted);
            }
        });
        AudioCacheMap theirs = new AudioCacheMap(null);
        theirs.setPath("newer-there", "/cache/b.wav");
        theirs.setPath("only-there", "/cache/c.wav");
        mine.setPath("newer-here", "/cache/d.wav");
        // The sleeps make the later setPath calls strictly newer, which is what mergeFrom
        // compares.
        Thread.sleep(5);
        // Only this entry points at a real file, so only its replacement can delete anything from
        // disk.
        mine.setPath("newer-there", oldFile.getPath());
        mine.setKeep("newer-there", true);
        theirs.setPath("newer-here", "/cache/e.wav");
        Thread.sleep(5);
        theirs.setPath("newer-there", "/cache/b2.wav");

        // Both shared keys were last written in theirs, so both take its paths; "newer-here" gets
        // e.wav despite its name.
        mine.mergeFrom(theirs);

        assertEquals("/cache/b2.wav", mine.getPath("newer-there"));
        assertEquals("/cache/c.wav", mine.getPath("only-there"));
        assertEquals("/cache/e.wav", mine.getPath("newer-here"));
        assertFalse(oldFile.exists());
        // Exactly one deletion is reported, for "newer-there" with wasDeleted true, although the
        // path of "newer-here" was replaced too.
        assertEquals("[newer-there:true]", deleted.toString());
    }
}
