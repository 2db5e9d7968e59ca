/*
 * Robolectric tests for StreamMetadataTask, AssetMetadataTask and SetRingtoneService, each run the
 * way the screens start them. A fresh ServiceHost per test runs the main looper, delivers service
 * starts and records local broadcasts, and each task or service is awaited through it. The stream
 * test queries a real MediaStub with a listener connected, then an ordinary HTTP server, then a
 * port with nothing behind it. The asset test registers tags under the data-source key the
 * retriever shadow will see. The sound test starts the service and waits for its reply broadcast.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The track info tasks and the set-as-sound service, as the screens start them. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * Prefix of the service's extra and action names; "AUDIO_ITEM", "RINGTONE_TYPE",
     * "RINGTONE_SET" and "ERROR" are added to it.
     */
    static final String RINGTONE = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.";

    private ServiceHost host;

    @Before
    public void setUp() {
        // A new host per test also resets the local broadcast manager, so receivers recorded by
        // one test never see another test's replies.
        host = new ServiceHost();
    }

    /** Runs a stream task and returns what its callback was told. */
    private List<Object> streamInfo(String url) {
        // On success the list becomes [result]; on error it becomes [url, code,
        // ResultItem.empty()], because an empty result follows the error.
        final List<Object> told = new ArrayList<Object>();
        new StreamMetadataTask(new LoadCallbacks.LoadCallback() {
            @Override
            public void onLoaded(ResultItem result) {
                told.add(result);
            }

            @Override
            public void onError(String url, int errorCode) {
                told.add(url);
                told.add(errorCode);
            }
        }).execute(url);
        // Waiting until the last entry is a ResultItem covers both outcomes. After 10000 ms
        // whatever arrived is returned and the asserts fail.
        host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                return !told.isEmpty() && told.get(told.size() - 1) instanceof ResultItem;
            }
        }, 10000);
        return told;
    }

    @Test
    public void streamInfoReportsTheServersStateOrAnError() throws Exception {
        // Port 0 lets the stub take any free port, and it serves the files under src/main/assets.
        MediaStub stub = MediaStub.start(0, new File("src/main/assets"));
        // A listener is connected and has read data before the status is asked for, so the stub
        // reports one current, unique and peak listener.
        InputStream listener = new URL(stub.url("/live")).openStream();
        try {
            assertTrue(listener.read(new byte[100]) > 0);
            List<Object> told = streamInfo(stub.url("/live"));
            assertEquals(1, told.size());
            ResultItem result = (ResultItem) told.get(0);
            assertEquals(1, result.online);
            assertEquals(1, result.currentListeners);
            assertEquals(1, result.uniqueListeners);
            assertEquals(1, result.peakListeners);
            assertEquals(MediaStub.MAX_LISTENERS, result.maxListeners);
            assertEquals(64, result.bitrate);
            // The stream's song title begins with "track".
            assertTrue(result.getSongTitle(), result.getSongTitle().startsWith("track"));
        } finally {
            listener.close();
            stub.stop();
        }

        // Answers every path with an ordinary HTML page, so the task finds no status page and
        // reports ERROR_NOT_STATUS_PAGE, then the shared empty ResultItem.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] page = "<html><body>Welcome</body></html>".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, page.length);
                exchange.getResponseBody().write(page);
                exchange.close();
            }
        });
        other.start();
        // The port is read back after binding to port 0.
        String url = "http://127.0.0.1:" + other.getAddress().getPort() + "/stream";
        try {
            List<Object> told = streamInfo(url);
            assertEquals(url, told.get(0));
            assertEquals(StreamMetadataTask.ERROR_NOT_STATUS_PAGE, told.get(1));
            assertSame(ResultItem.empty(), told.get(2));
        } finally {
            other.stop(0);
        }
        // Once the server has stopped, the same url has no listener and the fetch fails with
        // ERROR_FETCH_FAILED.
        List<Object> unreachable = streamInfo(url);
        assertEquals(StreamMetadataTask.ERROR_FETCH_FAILED, unreachable.get(1));
    }

    @Test
    public void assetTaskReadsTheTags() throws Exception {
        // The key joins "asset@" with the descriptor's offset, so it must be built below from the
        // same start offset for the registered tags to be found.
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(java.io.FileDescriptor fd, long offset) {
                return "asset@" + offset;
            }
        });
        android.content.res.AssetFileDescriptor fd = host.app.getAssets().openFd("track2.wav");
        DataSource source = DataSource.toDataSource("asset@" + fd.getStartOffset());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Gethuk");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Manthous");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Campursari");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1996");
        // A one-element array lets the anonymous listener hand its result back to the test.
        final TrackInfo[] told = new TrackInfo[1];
        new AssetMetadataTask(new TrackInfoListener() {
            @Override
            public void onTrackInfo(TrackInfo trackInfo) {
                told[0] = trackInfo;
            }
        }).execute(fd);
        // If nothing arrives within 5000 ms, told[0] stays null and the first assert throws
        // NullPointerException.
        host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                return told[0] != null;
            }
        }, 5000);
        assertEquals("Gethuk", told[0].title);
        assertEquals("Manthous", told[0].artist);
        assertEquals("Campursari", told[0].album);
        assertEquals("1996", told[0].year);
    }

    private Intent setAsSound(AudioItem item, int type, final List<Intent> replies) {
        // startService only queues the intent; the service sees it once host.await delivers it.
        host.app.startService(new Intent(host.app, SetRingtoneService.class).putExtra(RINGTONE + "AUDIO_ITEM", item)
                .putExtra(RINGTONE + "AUDIO_FOLDER", "").putExtra(RINGTONE + "RINGTONE_TYPE", type));
        host.await(new ServiceHost.Condition() {
            @Override
            public boolean holds() {
                return !replies.isEmpty();
            }
        }, 5000);
        // Throws IndexOutOfBoundsException if no reply came within 5000 ms.
        return replies.get(0);
    }

    @Test
    public void setAsAlarmSoundCopiesRegistersAndMakesItTheDefault() throws Exception {
        // External storage is marked mounted before the service tries to copy the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both the success and the error action are recorded, so either one ends the wait.
        List<Intent> replies = host.record(RINGTONE + "RINGTONE_SET", RINGTONE + "ERROR");
        Intent reply = setAsSound(new AudioItem("track1.wav", "Caping Gunung", "", AudioItem.Source.ASSET), RingtoneManager.TYPE_ALARM, replies);

        // On failure, the service's error message is shown as the assert message.
        assertEquals(reply.getStringExtra(RINGTONE + "ERROR_MESSAGE"), RINGTONE + "RINGTONE_SET", reply.getAction());
        // The default alarm uri must lead to a media row flagged as an alarm and not as a
        // ringtone.
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM);
        Cursor row = host.app.getContentResolver().query(alarm, null, null, null, null);
        assertTrue(row.moveToFirst());
        String path = row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_ALARM)));
        assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_RINGTONE)));
        row.close();
        // The copy must sit in the alarms directory under the track's name and be as long as the
        // asset, so the whole file was copied.
        assertTrue(path, path.contains("/" + Environment.DIRECTORY_ALARMS + "/track1"));
        assertEquals(new File("src/main/assets/track1.wav").length(), new File(path).length());

        // The receiver stays registered; clearing the list makes the next wait stop on the new
        // reply.
        replies.clear();
        // A live item is refused with an error naming the alarm sound, and no file is copied for
        // it.
        Intent refused = setAsSound(new AudioItem("http://127.0.0.1:1/live", "Live", "", AudioItem.Source.LIVE), RingtoneManager.TYPE_ALARM, replies);
        assertEquals(RINGTONE + "ERROR", refused.getAction());
        assertEquals(host.app.getString(R.string.unable_to_set_live_stream, host.app.getString(R.string.alarm_sound)), refused.getStringExtra(RINGTONE + "ERROR_MESSAGE"));
    }
}
