/*
 * Shared tests that every screen with a podcast feed inherits; a subclass supplies the screen
 * class, the row titles it must list, the indexes of its asset, remote and live rows, and a remote
 * URI, which ScreenJobs holds along with the screen driver. Each test starts from a screen that
 * ScreenJobs has already opened, so the feed has been expanded and saved before the first
 * assertion. Stopping the driver's media stub stands in for a feed that cannot be reached.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The jobs of a screen whose playlist has a podcast feed: it is expanded from the media stub's
 * feed and saved, loaded back on the next open, and refreshed from the menu.
 */
public abstract class ExpandableScreenJobs<T extends Activity> extends ScreenJobs<T> {

    /**
     * Only hands the per-screen values on to ScreenJobs; these tests read them back through its
     * accessors.
     */
    protected ExpandableScreenJobs(Class<T> screenClass, List<String> titles, int assetIndex, int remoteIndex, int liveIndex, String remoteUri) {
        super(screenClass, titles, assetIndex, remoteIndex, liveIndex, remoteUri);
    }

    @Test
    public void firstOpenExpandsAndSavesThenAReopenLoadsTheFile() {
        // The saved list is named after the screen's simple class name plus "_playlist.json" and
        // lives in the app's private files folder.
        assertTrue(screen.activity().getFileStreamPath(screenClass().getSimpleName() + "_playlist.json").exists());
        // With the feed down, only the saved file can give the feed's items back.
        screen.stub.stop();
        screen.reopen();
        assertEquals(titles(), screen.rowTitles());
        // After a reopen nothing is playing yet, so the track title shows the no_track text.
        assertEquals(screen.activity().getString(R.string.no_track), screen.text(R.id.track_title));
    }

    /** The screen the player's notification opens. */
    private String notificationOpens() {
        Intent open = shadowOf(shadowOf(player()).getLastForegroundNotification().contentIntent).getSavedIntent();
        // A missing component gives null, so the assertion fails with a message rather than a
        // NullPointerException.
        return open.getComponent() != null ? open.getComponent().getClassName() : null;
    }

    @Test
    public void theNotificationOpensTheScreenAfterTheExpansionAndAfterALoad() {
        // First checks a list that came from expansion; the stop and reopen then make the list
        // come from the saved file before the live row is tapped.
        screen.tapRow(assetIndex());
        assertEquals(screenClass().getName(), notificationOpens());
        screen.menu(R.id.stop);
        screen.reopen();
        screen.tapRow(liveIndex());
        assertEquals(titles().get(liveIndex()), player().getCurrentTitle());
        assertEquals(screenClass().getName(), notificationOpens());
    }

    @Test
    public void refreshExpandsTheFeedAgain() throws Exception {
        // A fourth file in the served folder must show up as a new last row named track4.wav once
        // the refresh is done.
        Files.copy(new File(screen.served, "track1.wav").toPath(), new File(screen.served, "track4.wav").toPath());
        shadowOf(screen.activity()).clickMenuItem(R.id.refresh);
        // The spinner is checked before settle, while the refresh is still running.
        assertTrue(screen.spinnerShown());
        screen.settle();
        List<String> refreshed = new ArrayList<String>(titles());
        refreshed.add("track4.wav");
        assertEquals(refreshed, screen.rowTitles());
        assertFalse(screen.spinnerShown());

        // A refresh with the feed down must still take the spinner away and leave the rows as they
        // were.
        screen.stub.stop();
        shadowOf(screen.activity()).clickMenuItem(R.id.refresh);
        screen.settle();
        assertFalse(screen.spinnerShown());
        assertEquals(refreshed, screen.rowTitles());
    }
}
