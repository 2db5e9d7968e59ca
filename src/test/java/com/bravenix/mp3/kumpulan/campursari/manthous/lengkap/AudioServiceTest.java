/*
 * Exercises AudioService under Robolectric by sending it the same start intents its buttons and
 * notification send, then reading its state, its recorded broadcasts and its foreground
 * notification. ServiceHost runs the service and collects broadcasts into a list that the
 * assertions search. Every data source reports a ten-second track, so idling the main looper moves
 * the playback position and reaches the end of a track. Each test first gives the service the
 * playlist built from Audio428936's resource arrays.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

    /**
     * Package prefix with its trailing dot; action, broadcast and extra names are built by
     * appending to it.
     */
    static final String P = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.";

    private ServiceHost host;
    private AudioService service;
    private List<Intent> broadcasts;

    @Before
    public void setUp() {
        // MediaInfo(10000, 0) gives every track a duration of 10000 ms and no preparation delay,
        // so runFor(10500) always passes a track's end.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(10000, 0);
            }
        });
        host = new ServiceHost();
        // The list fills with these three broadcasts as they arrive; find and get(size - 1) read
        // from it later.
        broadcasts = host.record(P + "broadcast.STATE_CHANGED", P + "broadcast.NOW_PLAYING_TEXT_CHANGED", P + "broadcast.ERROR");
        service = host.service(AudioService.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("Audio428936/test", "Test");
        // Sets the class the playing notification's content intent opens, which is checked after
        // two seconds of play.
        expander.playerClass = Audio428936.class.getName();
        service.setPlaylist(expander.withResources(host.app, R.array.Audio428936_track_files, R.array.Audio428936_track_titles,
                R.array.Audio428936_track_descriptions, R.array.Audio428936_track_types).build());
    }

    /**
     * An index of -1 leaves TRACK_INDEX out, as pause, next, previous and stop need; settle(50)
     * lets the service handle the intent before the caller asserts.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action).setClass(host.app, AudioService.class);
        if (index >= 0) intent.putExtra(P + "extra.TRACK_INDEX", index);
        host.app.startService(intent);
        host.settle(50);
    }

    /**
     * Advancing the main looper's clock also advances the shadow player's position, so playback
     * time passes without real waiting.
     */
    private void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playPauseNextPreviousSeekAndStop() {
        send(service.getPlayAction(), 1);
        assertEquals(AudioService.PlaybackState.Playing, service.getState());
        assertEquals("Gethuk", service.getCurrentTitle());
        Intent text = ServiceHost.find(broadcasts, P + "broadcast.NOW_PLAYING_TEXT_CHANGED");
        assertEquals("Gethuk", text.getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
        // After 2000 ms of looper time the position must be at least 2000.
        runFor(2000);
        assertTrue(service.getPosition() >= 2000);
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(Audio428936.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));

        // Play with the same index after pause must bring the service back to playing.
        send(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        send(service.getPlayAction(), 1);
        assertTrue(service.isPlaying());
        service.seekTo(7000);
        // seekTo is called directly, not by intent, so a short settle is enough before the
        // position is read.
        host.settle(20);
        assertTrue(service.getPosition() >= 7000);

        // Next from index 1 moves to the following track, which is a streamed one.
        send(service.getNextAction(), -1);
        assertEquals("Nyidamsari", service.getCurrentTitle());
        assertTrue(service.isStreaming());
        // Two previous requests must end on this title.
        send(service.getPrevAction(), -1);
        send(service.getPrevAction(), -1);
        assertEquals("Caping Gunung", service.getCurrentTitle());

        send(service.getStopAction(), -1);
        assertTrue(service.isStopped());
        // A stopped service reports position -1, and the last recorded broadcast carries the
        // "Stopped" state.
        assertEquals(-1, service.getPosition());
        assertEquals("Stopped", broadcasts.get(broadcasts.size() - 1).getStringExtra(P + "extra.STATE"));
    }

    @Test
    public void aTrackThatCannotBeOpenedTakesThePlayingNotificationAway() {
        send(service.getPlayAction(), 1);
        // The shadow player throws this IOException when track 2's URI is set as its data source,
        // so opening that track fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(service.getPlaylist().getUri(2)), new IOException("not served"));
        send(service.getPlayAction(), 2);
        assertTrue(service.isStopped());
        assertTrue(shadowOf(service).isForegroundStopped());
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // After the failure no notification is left, not even the one track 1 had put up.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatMode() {
        Playlist playlist = service.getPlaylist();
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // With ONE_TRACK, 10500 ms carries track 3 past its 10000 ms end and it starts over at the
        // same index.
        send(service.getPlayAction(), 3);
        runFor(10500);
        assertEquals(3, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // Under ALL_TRACKS the end of track 3 wraps to index 0, which shows index 3 is the last
        // track.
        runFor(10500);
        assertEquals(0, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());

        playlist.repeatMode = Playlist.RepeatMode.OFF;
        // Playing index 3 again under OFF: its end stops the service and the index stays on 3.
        send(service.getPlayAction(), 3);
        runFor(10500);
        assertTrue(service.isStopped());
        assertEquals(3, playlist.getCurrentIndex());
    }
}
