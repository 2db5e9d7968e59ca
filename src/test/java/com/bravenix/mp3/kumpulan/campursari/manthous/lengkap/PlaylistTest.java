/*
 * Plain JUnit tests, with no Robolectric runner, of Playlist's order rules: advance with an
 * AUTOMATIC or MANUAL reason, moveToPrevious, shuffle and the repeat modes. Each test builds a
 * small list of asset tracks and steps through it, checking both the boolean each move returns and
 * the index it leaves current.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

/** The play order rules the player and the screens' buttons rest on. */
public class PlaylistTest {

    /**
     * Builds tracks t0.wav, t1.wav and so on, using the same strings as files, titles and
     * descriptions.
     */
    private static Playlist playlist(int size) {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("p", "P");
        String[] files = new String[size];
        for (int i = 0; i < size; i++) files[i] = "t" + i + ".wav";
        return expander.expand(files, files, files, new String[] {"asset", "asset", "asset", "asset", "asset"}).build();
    }

    @Test
    public void shufflePlaysEveryTrackOnceThenWrapsOnlyWithRepeatAll() {
        Playlist playlist = playlist(5);
        // Index 2 is made current before the shuffle; advance keeps returning true until every
        // track has been visited and then returns false.
        playlist.setCurrentIndex(2);
        playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        playlist.shuffle();
        Set<Integer> played = new HashSet<Integer>();
        played.add(playlist.getCurrentIndex());
        while (playlist.advance(Playlist.AdvanceReason.AUTOMATIC)) {
            // add returns false for an index already seen, so a track played twice in one pass
            // fails here.
            assertTrue(played.add(playlist.getCurrentIndex()));
        }
        assertEquals(5, played.size());

        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // With ALL_TRACKS a manual advance after the last shuffled track wraps to index 2, the
        // track that was current when shuffle was called.
        assertTrue(playlist.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(2, playlist.getCurrentIndex());
    }

    @Test
    public void nextStartsAtTheFirstTrackPreviousStopsThereUnlessRepeatAllAndRepeatOneHoldsOnlyAtTheEnd() {
        Playlist playlist = playlist(3);
        // Nothing played yet: next starts at the first track.
        assertTrue(playlist.advance(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, playlist.getCurrentIndex());
        // At the first track, previous returns false and stays put; with ALL_TRACKS it wraps to
        // the last index, which is 2 in a list of three.
        assertFalse(playlist.moveToPrevious());
        assertEquals(0, playlist.getCurrentIndex());
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertTrue(playlist.moveToPrevious());
        assertEquals(2, playlist.getCurrentIndex());

        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK keeps an automatic advance on track 2, but a manual advance from the last
        // track returns false, since ONE_TRACK does not wrap the list.
        assertTrue(playlist.advance(Playlist.AdvanceReason.AUTOMATIC));
        assertEquals(2, playlist.getCurrentIndex());
        assertFalse(playlist.advance(Playlist.AdvanceReason.MANUAL));
    }
}
