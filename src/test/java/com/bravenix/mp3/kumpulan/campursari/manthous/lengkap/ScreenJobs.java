/*
 * An abstract JUnit base that runs the same user-level checks on any playlist screen through a
 * real activity. Before each test it builds a fresh ScreenDriver for the subclass's screen class
 * and opens it, and it closes that driver after the test. Each test taps rows, buttons, menu items
 * and context menu items through the driver. It then checks the views, the AudioService built by
 * the driver's ServiceHost, toasts and the intents the screen started. The subclass gives the
 * titles and three indexes into them, and tests read these only through the protected accessors.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/**
 * The jobs every playlist screen offers, run through the real screen. Each screen's test names
 * its class, the titles it lists and where its asset, remote file and live stream are.
 */
public abstract class ScreenJobs<T extends Activity> {

    /**
     * Prefix of the SetRingtoneService extra names; the alarm test adds "AUDIO_ITEM" and
     * "RINGTONE_TYPE" to it to read the request the screen sends.
     */
    static final String RINGTONE = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.";

    /** Context menu groups: ringtone 1, notification 2, alarm 3, share 4, track info 6. */
    static final int ALARM = 3, SHARE = 4, INFO = 6;

    /**
     * Replaced in openScreen before every test, so no activity, dialog or service state carries
     * over from one test to the next.
     */
    protected ScreenDriver<T> screen;

    private final Class<T> screenClass;
    private final List<String> titles;
    /**
     * Indexes into titles; assetIndex + 1 must also be valid, because the playback test presses
     * next from the asset row and expects that title.
     */
    private final int assetIndex, remoteIndex, liveIndex;
    /**
     * Key under which the remote track's metadata is registered with the retriever shadow, so the
     * remote row's info dialog finds its album.
     */
    private final String remoteUri;

    /**
     * @param titles the titles the list shows once open
     * @param remoteUri the uri of the remote track the list shows, at remoteIndex
     */
    protected ScreenJobs(Class<T> screenClass, List<String> titles, int assetIndex, int remoteIndex, int liveIndex, String remoteUri) {
        this.screenClass = screenClass;
        this.titles = titles;
        this.assetIndex = assetIndex;
        this.remoteIndex = remoteIndex;
        this.liveIndex = liveIndex;
        this.remoteUri = remoteUri;
    }

    /**
     * The tests go through these accessors and not the fields, so a subclass that overrides one
     * changes every test that reads it.
     */
    protected Class<T> screenClass() {
        return screenClass;
    }

    protected List<String> titles() {
        return titles;
    }

    protected int assetIndex() {
        return assetIndex;
    }

    protected int remoteIndex() {
        return remoteIndex;
    }

    protected int liveIndex() {
        return liveIndex;
    }

    @Before
    public void openScreen() throws Exception {
        // A new driver per test gives each test its own ServiceHost and therefore a fresh set of
        // services and local broadcasts.
        screen = new ScreenDriver<T>(screenClass());
        screen.open();
    }

    @After
    public void closeScreen() {
        screen.close();
    }

    /**
     * Returns the player instance held by the driver's host, which builds it on first use if the
     * screen has not yet started or bound it.
     */
    protected AudioService player() {
        return screen.host.service(AudioService.class);
    }

    @Test
    public void opensWithItsTracksAndNoTrackInTheBar() {
        // Before any tap the list must hold exactly the given titles in order, and the bar must
        // show the no-track text with play visible and pause hidden.
        assertEquals(titles(), screen.rowTitles());
        assertEquals(screen.activity().getString(R.string.no_track), screen.text(R.id.track_title));
        assertTrue(screen.shown(R.id.play));
        assertFalse(screen.shown(R.id.pause));
    }

    @Test
    public void aTappedTrackPlaysAndTheControlsAct() {
        screen.tapRow(assetIndex());
        assertEquals(titles().get(assetIndex()), screen.text(R.id.track_title));
        assertTrue(screen.shown(R.id.pause));
        assertFalse(screen.shown(R.id.play));
        // After screen.play(3000) the elapsed-time label must have moved off "0:00".
        screen.play(3000);
        assertNotEquals("0:00", screen.text(R.id.time_current));

        screen.click(R.id.pause);
        assertTrue(player().isPaused());
        assertTrue(screen.shown(R.id.play));
        screen.click(R.id.play);
        assertTrue(player().isPlaying());

        SeekBar seekBar = screen.view(R.id.seekbar);
        // The bar's listener is called directly with fromUser true, as a drag would call it. After
        // settling, the position must be at least 7000, so the bar's progress is handed to the
        // player in the same units getPosition reports.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 7000, true);
        screen.settle();
        assertTrue(player().getPosition() >= 7000);

        screen.click(R.id.next);
        // next goes to the row after the asset and prev comes back, so both follow list order here
        // even though the player's title is read and not the bar's.
        assertEquals(titles().get(assetIndex() + 1), player().getCurrentTitle());
        screen.click(R.id.prev);
        assertEquals(titles().get(assetIndex()), player().getCurrentTitle());
        // Stop is a menu item and not a bar button; afterwards the play button must show again.
        screen.menu(R.id.stop);
        assertTrue(player().isStopped());
        assertTrue(screen.shown(R.id.play));
    }

    private Object filter(int indicator) {
        // The shuffle and repeat indicators show their state as a tint, and the tests only compare
        // these filters for equality, never read their values.
        return ((ImageView) screen.view(indicator)).getColorFilter();
    }

    @Test
    public void shuffleAndRepeatModesShowAndAreKept() {
        // The starting tint stands for "off". The click must change it and the shuffle_mode_off
        // menu item must bring the same tint back.
        Object shuffleOff = filter(R.id.indicator_shuffle);
        screen.click(R.id.indicator_shuffle);
        assertNotEquals(shuffleOff, filter(R.id.indicator_shuffle));
        screen.menu(R.id.shuffle_mode_off);
        assertEquals(shuffleOff, filter(R.id.indicator_shuffle));
        // Shuffle is left on so that the reopen check below has a non-default state to find.
        screen.menu(R.id.shuffle_mode_on);

        Object repeatOff = filter(R.id.indicator_repeat);
        screen.menu(R.id.repeat_mode_single);
        assertEquals(R.drawable.ic_repeat_one_black_24dp,
                shadowOf(((ImageView) screen.view(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
        // Starting a track hands the chosen modes to the player, so it reports ONE_TRACK and
        // SHUFFLE only after this tap.
        screen.tapRow(assetIndex());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, player().getRepeatMode());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, player().getShuffleMode());

        // Both tints and the repeat-one icon must survive reopening the screen.
        screen.reopen();
        assertNotEquals(shuffleOff, filter(R.id.indicator_shuffle));
        assertNotEquals(repeatOff, filter(R.id.indicator_repeat));
        assertEquals(R.drawable.ic_repeat_one_black_24dp,
                shadowOf(((ImageView) screen.view(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
    }

    private String sharedText() {
        // Reads the latest activity start, which must be a send intent, and returns its text.
        Intent send = screen.startedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void shareSendsWhatIsPlaying() {
        // With nothing playing, the share menu item names the app instead of a track.
        screen.menu(R.id.share);
        assertEquals(screen.activity().getString(R.string.listening_to, screen.activity().getString(R.string.app_name)), sharedText());

        // Only a prefix is checked for the remote row, since its shared text may go on after the
        // title.
        screen.contextMenu(remoteIndex(), SHARE);
        String text = sharedText();
        assertTrue(text, text.startsWith(screen.activity().getString(R.string.listening_to, titles().get(remoteIndex()))));

        // Once the asset plays, the share menu item names exactly that track.
        screen.tapRow(assetIndex());
        screen.menu(R.id.share);
        assertEquals(screen.activity().getString(R.string.listening_to, titles().get(assetIndex())), sharedText());
    }

    /** The track info dialog once it shows, after its fetch. */
    private Dialog trackInfo(int index) {
        // Robolectric's showDialog prepares a dialog only when it creates it, where Android
        // prepares it at each show: a fresh one is made for each track.
        screen.activity().removeDialog(2);
        // Opens the track info item of the row's context menu.
        screen.contextMenu(index, INFO);
        // Polls until a dialog with a title field exists, running the looper and service starts
        // between checks. After 10000 ms it gives up and the dialog returned may be null or
        // unfilled, which fails the caller's asserts.
        screen.host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                Dialog dialog = screen.dialog();
                return dialog != null && dialog.findViewById(R.id.title_text) != null;
            }
        }, 10000);
        return screen.dialog();
    }

    private static String text(Dialog dialog, int id) {
        // Throws NullPointerException if the dialog has no view with that id.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void trackInfoShowsTheFieldsFound() {
        // Every descriptor maps to the key "asset", so the metadata registered below is found for
        // whichever asset the screen opens.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(java.io.FileDescriptor fd, long offset) {
                return "asset";
            }
        });
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Manthous");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_YEAR, "1996");
        Dialog asset = trackInfo(assetIndex());
        assertEquals(titles().get(assetIndex()), text(asset, R.id.title_text));
        assertEquals("Manthous", text(asset, R.id.artist_text));
        assertEquals("1996", text(asset, R.id.year_text));
        asset.dismiss();

        // The remote track is looked up by its uri, so its album is registered under remoteUri.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(remoteUri), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Kembang");
        Dialog remote = trackInfo(remoteIndex());
        assertEquals("Kembang", text(remote, R.id.album_text));
        remote.dismiss();

        // No retriever metadata is registered for the live row. Its field must start with the
        // online status and contain the bitrate line for 64.
        Dialog live = trackInfo(liveIndex());
        String stream = text(live, R.id.shoutcast_text);
        assertTrue(stream, stream.startsWith(screen.activity().getString(R.string.metadata_status_online)));
        assertTrue(stream, stream.contains(screen.activity().getString(R.string.metadata_bitrate, 64)));
    }

    @Test
    public void trackInfoWithNoPendingTrackClosesTheProgress() {
        // Shows dialog id 3 directly, with no track picked from a context menu; after settling,
        // that dialog must be gone.
        screen.activity().showDialog(3);
        screen.settle();
        assertNull(shadowOf(screen.activity()).getDialogById(3));
        // Audio428936 only closes it; the other screens also say why.
        String told = screenClass() == Audio428936.class ? null : screen.activity().getString(R.string.unable_to_get_track_info);
        // getTextOfLatestToast is null when no toast was shown during the test, which is what the
        // Audio428936 branch expects.
        assertEquals(told, ShadowToast.getTextOfLatestToast());
    }

    private void allowWriteSettings(boolean allowed) {
        // Sets the write-settings app op for this uid and package; MODE_ERRORED makes the check
        // fail and MODE_ALLOWED makes it pass.
        AppOpsManager appOps = (AppOpsManager) screen.host.app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), screen.host.app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private Intent soundRequest() {
        // Scans only intents the host has already delivered through await, and returns the first
        // one addressed to SetRingtoneService, or null if there is none.
        for (Intent intent : screen.host.started()) {
            if (intent.getComponent().getClassName().equals(SetRingtoneService.class.getName())) return intent;
        }
        return null;
    }

    @Test
    public void setAsAlarmSoundGoesThroughBothPermissions() {
        // The full path runs in order: settings refused, the screen asks, the positive button
        // opens MANAGE_WRITE_SETTINGS, the result returns, storage permission is requested and
        // granted, and the sound service is started.
        allowWriteSettings(false);
        screen.contextMenu(assetIndex(), ALARM);
        AlertDialog ask = (AlertDialog) screen.dialog();
        assertNotNull(ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen.settle();
        Intent settings = screen.startedActivity();
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        // Allowed before the result is delivered, so the setting is already granted when the
        // screen handles the result and moves on to the storage request.
        allowWriteSettings(true);
        shadowOf(screen.activity()).receiveResult(settings, Activity.RESULT_OK, null);
        screen.settle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen.activity()).getLastRequestedPermission().requestedPermissions[0]);
        int requestCode = shadowOf(screen.activity()).getLastRequestedPermission().requestCode;
        // The grant is delivered by calling the callback with the same request code the activity
        // used, as the system would.
        screen.activity().onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        screen.settle();
        Intent set = soundRequest();
        assertNotNull(set);
        AudioItem item = set.getParcelableExtra(RINGTONE + "AUDIO_ITEM");
        assertEquals(titles().get(assetIndex()), item.title);
        // 4 is the value of RingtoneManager.TYPE_ALARM, so the alarm item must send the alarm
        // type.
        assertEquals(4, set.getIntExtra(RINGTONE + "RINGTONE_TYPE", 0));

        // Clearing the delivered intents keeps the first request from satisfying the null check
        // below. Write settings are still allowed, so this pass goes straight to the storage
        // request.
        screen.host.started().clear();
        screen.contextMenu(assetIndex(), ALARM);
        requestCode = shadowOf(screen.activity()).getLastRequestedPermission().requestCode;
        screen.activity().onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        screen.settle();
        assertNull(soundRequest());
    }

    @Test
    public void rotationKeepsTheListTheModesAndTheOpenTrackInfo() {
        // Sets a non-default repeat mode and opens track info on the live row before rotating. The
        // list, the repeat tint and the open dialog must all survive, and the first line of the
        // title field must still be the live title.
        screen.menu(R.id.repeat_mode_all);
        Object repeat = filter(R.id.indicator_repeat);
        trackInfo(liveIndex());
        screen.rotate();
        assertEquals(titles(), screen.rowTitles());
        assertEquals(repeat, filter(R.id.indicator_repeat));
        Dialog info = screen.dialog();
        assertNotNull(info);
        assertEquals(titles().get(liveIndex()), text(info, R.id.title_text).split("\n")[0]);
    }

    @Test
    public void gotoCurrentTrackAnswers() {
        // With no track ever played, going to the current track only shows the no_current_track
        // toast.
        screen.menu(R.id.goto_current_track);
        assertEquals(screen.activity().getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }
}
