/*
 * Drives AudioCacheService under Robolectric through ServiceHost, against a MediaStub that serves
 * the files in src/main/assets. Each test starts actions by intent, waits for the recorded local
 * broadcasts, and then checks the service's entries, the files on disk and the notifications.
 * setUp points the service at test_cache.dat and waits for the load of the missing file to fail,
 * so every test starts from an empty cache. tearDown stops the server and registers null under
 * test_cache.dat again.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * The package-name prefix on every action, broadcast and extra name used here; these strings
     * must match the ones the service uses.
     */
    static final String P = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.";
    static final String FROM_URI = P + "extra.FROM_URI";
    static final String TO_PATH = P + "extra.TO_PATH";

    private ServiceHost host;
    private MediaStub stub;
    private AudioCacheService cache;
    private List<Intent> broadcasts;

    @Before
    public void setUp() throws Exception {
        stub = MediaStub.start(0, new File("src/main/assets"));
        host = new ServiceHost();
        // Recording starts before the service exists, so the broadcasts caused by setCurrentFile
        // are not missed.
        broadcasts = host.record(P + "AudioCache.broadcast.STATUS_CHANGE", P + "AudioCache.broadcast.DOWNLOADED",
                P + "AudioCache.broadcast.ALREADY_IN_CACHE", P + "AudioCache.broadcast.ERROR",
                P + "AudioCache.broadcast.DELETED", P + "AudioCache.broadcast.SAVED", P + "AudioCache.broadcast.LOADED");
        cache = host.service(AudioCacheService.class);
        cache.setCurrentFile("test_cache.dat");
        // The cache file is not there yet, so its load ends in ERROR.
        assertNotNull(host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.ERROR", 5000));
        // Registers null under other_cache.dat before each test, as tearDown does for
        // test_cache.dat.
        AudioCacheService.registerCache("other_cache.dat", null);
    }

    @After
    public void tearDown() {
        stub.stop();
        AudioCacheService.registerCache("test_cache.dat", null);
    }

    private void start(String action, String uri) {
        // Every action goes through startService with the track in FROM_URI, the way a client
        // would send it.
        host.app.startService(new Intent(P + "AudioCache.action." + action).setClass(host.app, AudioCacheService.class)
                .putExtra(FROM_URI, uri));
    }

    private List<String> statuses(String uri) {
        List<String> list = new ArrayList<String>();
        for (Intent intent : broadcasts) {
            if (intent.getAction().endsWith("STATUS_CHANGE") && uri.equals(intent.getStringExtra(P + "extra.FILE"))) {
                String status = intent.getStringExtra(P + "extra.STATUS");
                // Repeats in a row are collapsed, so QUEUED, QUEUED, DOWNLOADING becomes [QUEUED,
                // DOWNLOADING].
                if (list.isEmpty() || !list.get(list.size() - 1).equals(status)) list.add(status);
            }
        }
        return list;
    }

    private String download(String uri) {
        start("DOWNLOAD", uri);
        // Waits up to 10 seconds, then returns the cached file's path taken from TO_PATH.
        Intent done = host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.DOWNLOADED", 10000);
        assertNotNull("no DOWNLOADED broadcast", done);
        return done.getStringExtra(TO_PATH);
    }

    @Test
    public void downloadStoresTheServedFileAndEndsTheNotification() throws Exception {
        String uri = stub.url("/media/track3.wav");
        String path = download(uri);

        // Downloads are stored under the app's files/audio_cache folder, byte for byte equal to
        // the served asset.
        assertTrue(path.startsWith(new File(host.app.getFilesDir(), "audio_cache").getPath()));
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/track3.wav").toPath()), Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, cache.getCachedPath(uri));
        // A finished download is marked keep, which is what makes it count as cached.
        assertTrue(cache.getCacheItem(uri).keep);
        List<String> statuses = statuses(uri);
        // Only the tail starting at the first QUEUED is compared, so any statuses broadcast for
        // this uri before the request was queued are ignored.
        assertEquals("[QUEUED, DOWNLOADING, DOWNLOADED]", statuses.subList(statuses.indexOf("QUEUED"), statuses.size()).toString());
        final NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is polled for up to 5 seconds instead of being checked once.
        assertTrue(host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                return shadowOf(notifications).getAllNotifications().isEmpty();
            }
        }, 5000));
    }

    @Test
    public void downloadOfACachedTrackAnswersAlreadyInCache() {
        String uri = stub.url("/media/track1.wav");
        String path = download(uri);
        // The save after the download puts up its own notification until it is over.
        assertNotNull(host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.SAVED", 5000));
        // Counts the FileDownloader starts so far; the second request must not add one.
        int downloads = count(host.started(), FileDownloader.class);
        final NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                // Waits until the service has left the foreground and every notification is gone,
                // so the checks after the second request see only its effects.
                return shadowOf(cache).isForegroundStopped() && shadowOf(notifications).getAllNotifications().isEmpty();
            }
        }, 5000));

        start("DOWNLOAD", uri);
        Intent answer = host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.ALREADY_IN_CACHE", 5000);
        assertNotNull(answer);
        assertEquals(path, answer.getStringExtra(TO_PATH));
        // The count is unchanged, so the cached track was not fetched again.
        assertEquals(downloads, count(host.started(), FileDownloader.class));
        // Answering from the cache must not bring the service back into the foreground or post a
        // notification.
        assertTrue(shadowOf(cache).isForegroundStopped());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    private static int count(List<Intent> intents, Class<?> cls) {
        int n = 0;
        for (Intent intent : intents) if (intent.getComponent().getClassName().equals(cls.getName())) n++;
        return n;
    }

    @Test
    public void failingDownloadsEndInError() {
        // Two addresses, a missing file and the /7.html page, are each expected to end in ERROR.
        for (String uri : new String[] {stub.url("/media/missing.wav"), stub.url("/7.html")}) {
            // Clearing the recorded broadcasts first keeps the first address's ERROR from
            // satisfying the second wait.
            broadcasts.clear();
            start("DOWNLOAD", uri);
            assertNotNull(uri, host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.ERROR", 10000));
            assertEquals(CacheItem.CacheStatus.ERROR, cache.getCacheItem(uri).status);
            assertFalse(cache.isCached(uri));
            // No DOWNLOADED broadcast may appear in this round.
            assertNull(ServiceHost.find(broadcasts, P + "AudioCache.broadcast.DOWNLOADED"));
        }
    }

    @Test
    public void deleteRemovesTheFileAndKeepsTheEntry() {
        String uri = stub.url("/media/track2.wav");
        String path = download(uri);

        start("DELETE", uri);
        Intent deleted = host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.DELETED", 5000);
        assertNotNull(deleted);
        assertEquals(path, deleted.getStringExtra(TO_PATH));
        assertFalse(new File(path).exists());
        // The entry survives with keep false and status READY, so isTracked stays true while the
        // track no longer counts as cached.
        assertTrue(cache.isTracked(uri));
        assertFalse(cache.getCacheItem(uri).keep);
        assertEquals(CacheItem.CacheStatus.READY, cache.getCacheItem(uri).status);
    }

    @Test
    public void cancelStopsARunningDownload() {
        final String uri = stub.url("/live");
        start("DOWNLOAD", uri);
        // The /live download must still be running when cancelDownload is called, so the test
        // first waits for DOWNLOADING.
        assertTrue(host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                return cache.getCacheItem(uri).status == CacheItem.CacheStatus.DOWNLOADING;
            }
        }, 5000));

        cache.cancelDownload(uri);
        assertTrue(host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                return cache.getCacheItem(uri).status == CacheItem.CacheStatus.CANCELLED;
            }
        }, 5000));
        // Cancelling removes the partial file, although getCachedPath still gives the path where
        // it was.
        assertFalse(new File(cache.getCachedPath(uri)).exists());
    }

    @Test
    public void savedCacheIsRestoredAndAnotherFileMergedIn() throws Exception {
        String uri = stub.url("/media/track1.wav");
        String path = download(uri);
        // The save after the download is over first, so the SAVED below answers this request.
        assertNotNull(host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.SAVED", 5000));
        broadcasts.clear();
        // SAVE_CACHE carries no FROM_URI; the SAVED broadcast that answers it means the whole map
        // is on disk.
        host.app.startService(new Intent(P + "AudioCache.action.SAVE_CACHE").setClass(host.app, AudioCacheService.class));
        assertNotNull(host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.SAVED", 5000));

        // A new process: a new service instance, nothing registered.
        host.destroy(AudioCacheService.class);
        AudioCacheService.registerCache("test_cache.dat", null);
        broadcasts.clear();
        final AudioCacheService restored = host.service(AudioCacheService.class);
        // The new instance can only know the track from the saved file, which the LOADED broadcast
        // and the checks below confirm.
        restored.setCurrentFile("test_cache.dat");
        assertNotNull(host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.LOADED", 5000));
        assertTrue(restored.isCached(uri));
        assertEquals(path, restored.getCachedPath(uri));

        AudioCacheMap other = new AudioCacheMap(null);
        other.setPath("http://example.invalid/other.wav", "/somewhere/other.wav");
        other.setKeep("http://example.invalid/other.wav", true);
        // Writes a second map, holding one kept entry, to other_cache.dat in the app's files.
        other.write(host.app, "other_cache.dat");
        broadcasts.clear();
        // requestMerge reads that file into the current map and answers with LOADED.
        restored.requestMerge("other_cache.dat");
        assertNotNull(host.awaitBroadcast(broadcasts, P + "AudioCache.broadcast.LOADED", 5000));
        assertTrue(restored.isCached("http://example.invalid/other.wav"));
        // The merge keeps the existing entry alongside the merged one.
        assertTrue(restored.isCached(uri));
        // The merged file is removed afterwards, not at once, so the test polls for its removal.
        assertTrue(host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                return !restored.getFileStreamPath("other_cache.dat").exists();
            }
        }, 5000));
    }
}
