/*
 * Drives the playlist manager services directly with the intents their screens send, and judges
 * them by the broadcasts ServiceHost records. An expansion first installs a list through the
 * manager's static setCurrentPlaylist, then sends EXPAND with a file name, a save flag and the
 * resource ids of the screen's four track arrays. The manager fetches feed items from a server on
 * port 8642, broadcasts EXPANDED and then SAVED, and leaves the result as its current playlist.
 * LOAD reads a saved file back within a maximum age, and CANCEL stops an expansion that is in
 * progress.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

/** The jobs of a playlist manager, through Audio428958_PlaylistManager as its screen starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    static final String P = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.";
    /**
     * Actions and broadcasts carry this per-screen prefix, while every extra uses the shared P +
     * "PlaylistManager.extra." prefix.
     */
    static final String MANAGER = P + "Audio428958.PlaylistManager.";
    static final String FILE = "Audio428958_playlist.json";

    private ServiceHost host;
    private List<Intent> broadcasts;

    @Before
    public void setUp() {
        host = new ServiceHost();
        broadcasts = host.record(MANAGER + "broadcast.PLAYLIST_LOADED", MANAGER + "broadcast.PLAYLIST_NOT_LOADED",
                MANAGER + "broadcast.PLAYLIST_EXPANDED", MANAGER + "broadcast.PLAYLIST_SAVED", MANAGER + "broadcast.ERROR");
    }

    private void expand() throws Exception {
        expand("Audio428958", FILE);
    }

    /** Asks the manager of screen to expand a list of that screen's id; returns the list. */
    private Playlist expand(String screen, String file) throws Exception {
        // The manager is found by reflection as screen + "_PlaylistManager", so one helper serves
        // all four screens.
        Class<?> manager = Class.forName(P + screen + "_PlaylistManager");
        Playlist list = new Playlist.PlaylistExpander(screen + "/list", "List").build();
        // The manager expands the very object installed here; the same object is returned so the
        // caller can hand it to the player too.
        ReflectionHelpers.callStaticMethod(manager, "setCurrentPlaylist", ReflectionHelpers.ClassParameter.from(Playlist.class, list));
        Intent intent = new Intent(P + screen + ".PlaylistManager.action.EXPAND").setClass(host.app, manager)
                .putExtra(P + "PlaylistManager.extra.FILENAME", file)
                .putExtra(P + "PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        for (String array : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
            // The array name is turned into a resource name: "TRACK_TYPES" becomes
            // "<screen>_track_types" and "FILES" becomes "<screen>_track_files", while the extra
            // keeps the full name, such as TRACK_TYPES_RES_ID.
            intent.putExtra(P + "PlaylistManager.extra." + array + "_RES_ID",
                    host.app.getResources().getIdentifier(screen + "_track_" + array.replace("TRACK_", "").toLowerCase(), "array", host.app.getPackageName()));
        }
        // Returns without waiting; callers await the broadcasts they need.
        host.app.startService(intent);
        return list;
    }

    private Intent load(String file, long maxAge) {
        // Clearing first makes the first broadcast after the start the reply to this load; await
        // polls for up to 5000 ms.
        broadcasts.clear();
        host.app.startService(new Intent(MANAGER + "action.LOAD").setClass(host.app, Audio428958_PlaylistManager.class)
                .putExtra(P + "PlaylistManager.extra.FILENAME", file)
                .putExtra(P + "PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge));
        host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                return !broadcasts.isEmpty();
            }
        }, 5000);
        return broadcasts.get(0);
    }

    @Test
    public void expandFetchesTheFeedSavesAndLoadsBack() throws Exception {
        // The stub serves src/main/assets on 8642 and is stopped in finally, so the port is free
        // for the next test even if an assertion fails.
        MediaStub stub = MediaStub.start(8642, new File("src/main/assets"));
        try {
            expand();
            assertNotNull(host.awaitBroadcast(broadcasts, MANAGER + "broadcast.PLAYLIST_SAVED", 10000));
        } finally {
            stub.stop();
        }
        assertNotNull(ServiceHost.find(broadcasts, MANAGER + "broadcast.PLAYLIST_EXPANDED"));
        Playlist expanded = Audio428958_PlaylistManager.getCurrentPlaylist();
        // the asset, the live stream, then the feed's three items in place of the feed
        assertEquals(5, expanded.size());
        assertEquals("track1.wav", expanded.getUri(0));
        assertEquals(AudioItem.Source.LIVE, expanded.getItem(1).source);
        // A feed item's URI is an absolute URL on the stub, while the asset keeps its bare file
        // name.
        assertEquals("http://127.0.0.1:8642/media/track1.wav", expanded.getUri(2));
        assertEquals("track3.wav", expanded.getItem(4).title);
        assertTrue(host.app.getFileStreamPath(FILE).exists());

        // A one-day maximum age accepts the file just written, and the loaded list must match the
        // expanded one item by item.
        Intent loaded = load(FILE, 86400000L);
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", loaded.getAction());
        assertTrue(Audio428958_PlaylistManager.getCurrentPlaylist().isEqualTo(expanded));

        // The 5 ms sleep makes the file older than the 1 ms maximum age, so the reply is
        // NOT_LOADED with status STALE.
        Thread.sleep(5);
        Intent stale = load(FILE, 1L);
        assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", stale.getAction());
        assertEquals("STALE", stale.getStringExtra(P + "PlaylistManager.extra.STATUS"));
    }

    @Test
    public void eachManagerHandsTheExpandedListToThePlayer() throws Exception {
        MediaStub stub = MediaStub.start(8642, new File("src/main/assets"));
        AudioService player = host.service(AudioService.class);
        try {
            for (String screen : new String[] {"Audio428936", "Audio428956", "Audio428958", "Audio428964"}) {
                String expanded = P + screen + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
                // Each screen gets its own recorder because each manager broadcasts under its own
                // prefix.
                List<Intent> replies = host.record(expanded);
                // An empty file name is passed for these expansions; only the EXPANDED broadcast
                // is awaited.
                player.setPlaylist(expand(screen, ""));
                assertNotNull(screen, host.awaitBroadcast(replies, expanded, 10000));
                // After expansion the manager's current playlist must be the same object the
                // player holds, so the player sees the expanded items without being given a new
                // list.
                assertSame(screen, ReflectionHelpers.callStaticMethod(Class.forName(P + screen + "_PlaylistManager"), "getCurrentPlaylist"),
                        player.getPlaylist());
            }
        } finally {
            stub.stop();
        }
    }

    @Test
    public void loadOfAMissingFileIsNotFound() {
        // With no file present the reply is NOT_LOADED with status NOT_FOUND, whatever the maximum
        // age.
        Intent reply = load("missing.json", 0L);
        assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", reply.getAction());
        assertEquals("NOT_FOUND", reply.getStringExtra(P + "PlaylistManager.extra.STATUS"));
    }

    @Test
    public void cancelDuringExpansionEndsCancelled() throws Exception {
        // A feed server that answers slowly, so the cancel comes while the feed is fetched.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 8642), 0);
        slow.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                try {
                    // Each request is held for a second and then answered with 404 and no body
                    // (length -1).
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        slow.start();
        try {
            expand();
            // The 300 ms settle lets the manager begin the fetch, so the cancel arrives while it
            // is waiting on the slow server.
            host.settle(300);
            host.app.startService(new Intent(MANAGER + "action.CANCEL").setClass(host.app, Audio428958_PlaylistManager.class));
            Intent error = host.awaitBroadcast(broadcasts, MANAGER + "broadcast.ERROR", 5000);
            assertNotNull(error);
            assertEquals("CANCELLED_EXPANDING", error.getStringExtra(P + "PlaylistManager.extra.STATUS"));
            // A cancelled expansion must never broadcast EXPANDED.
            assertEquals(null, ServiceHost.find(broadcasts, MANAGER + "broadcast.PLAYLIST_EXPANDED"));
        } finally {
            // stop(0) closes the server at once instead of waiting for exchanges to finish.
            slow.stop(0);
        }
    }
}
