/*
 * onHandleIntent reads the extras, rejects a missing item, a live stream or unmounted storage, and
 * then fills the media-store values. It takes one of two storage paths depending on the SDK level,
 * both of which feed open into copy. It always ends by sending exactly one local broadcast, the
 * success reply or an ERROR built in the catch.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone (RINGTONE_TYPE 1), notification sound (2) or alarm sound (4): it
 * copies the track (an asset, the cached copy or the remote file) into the public Ringtones,
 * Notifications or Alarms folder, adds it to the media store with the matching flag and makes it
 * the default. Answers RINGTONE_SET, or ERROR with ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Prefix of every extra key and action name this service reads and broadcasts; senders and
     * receivers must use the same full strings.
     */
    private static final String PREFIX = "com.bravenix.mp3.kumpulan.campursari.manthous.lengkap.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // A request without a type is treated as a ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent reply = new Intent(PREFIX + "RINGTONE_SET");
        // The label used in the error messages: 4 gives the alarm wording, 2 the notification
        // wording, and any other value the ringtone wording.
        String sound = getString(type == RingtoneManager.TYPE_ALARM ? R.string.alarm_sound
                : type == RingtoneManager.TYPE_NOTIFICATION ? R.string.notification_sound : R.string.ringtone);
        try {
            // A missing item or a live stream fails with the localized message before anything is
            // written.
            if (item == null || item.source.isLiveStream()) {
                throw new IllegalArgumentException(getString(R.string.unable_to_set_live_stream, sound));
            }
            // Both storage paths below need mounted external storage.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                throw new IllegalStateException(getString(R.string.unable_to_set_no_external_storage, sound));
            }
            // Any type other than 4 or 2 goes to Ringtones, which matches the label chosen above.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES;
            // The file name is the last path segment of the uri, so "media/track3.wav" gives
            // "track3.wav"; a uri with no '/' is used whole, since lastIndexOf gives -1 and +1
            // makes it 0.
            String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
            ContentValues values = new ContentValues();
            // An empty title falls back to the file name.
            values.put(MediaStore.MediaColumns.TITLE, item.title.length() > 0 ? item.title : name);
            // Only names ending in ".wav" are labelled WAV; every other name is labelled MPEG.
            values.put(MediaStore.MediaColumns.MIME_TYPE, name.endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
            // At most one of these three flags is true, the one matching type; any other type
            // value leaves all three false.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri uri;
            // From Android 10 (Q) the media store owns the file. Before that, the service writes
            // the file into the public folder itself and records its path in DATA.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store places the file in the public folder and hands out its stream.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/");
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                // insert returns the row's uri, which both opens the output stream here and
                // becomes the default below.
                copy(open(item, folder), getContentResolver().openOutputStream(uri));
            } else {
                File target = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                // mkdirs creates the public folder when it is absent. Its result is not checked,
                // so if the folder is still missing, the FileOutputStream below throws
                // FileNotFoundException.
                target.getParentFile().mkdirs();
                copy(open(item, folder), new FileOutputStream(target));
                // The file is already complete at this point; DATA tells the store where it lies.
                values.put(MediaStore.MediaColumns.DATA, target.getAbsolutePath());
                uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath()), values);
            }
            // Makes the new row the system default for this type; any exception here ends in the
            // ERROR reply, as at every step above.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (Exception e) {
            // Every failure, the checks above included, swaps the success reply for ERROR; when
            // the exception has no message, toString is used instead.
            reply = new Intent(PREFIX + "ERROR");
            reply.putExtra(PREFIX + "ERROR_MESSAGE", e.getMessage() != null ? e.getMessage() : e.toString());
        }
        // One reply per request, sent through the app-local broadcast manager, so only receivers
        // in this process hear it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
    }

    /** The track's bytes: the asset under folder, the cached copy, or the remote file. */
    private InputStream open(AudioItem item, String folder) throws Exception {
        if (item.isAsset()) {
            // When a folder is given, the asset is read from under it, so folder "songs" and uri
            // "a.wav" give "songs/a.wav"; otherwise it is read from the asset root.
            return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        }
        // Uses the map registered as "audio_cache.dat", if there is one. A cached entry is only
        // used while its file still exists; otherwise the track is fetched again.
        AudioCacheMap cache = AudioCacheService.getCache("audio_cache.dat");
        if (cache != null && cache.isCached(item.uri) && new File(cache.getPath(item.uri)).exists()) {
            return new FileInputStream(cache.getPath(item.uri));
        }
        // The last resort reads the remote uri directly.
        return new URL(item.uri).openStream();
    }

    /**
     * Copies until read reports the end of the stream, then closes both streams whether or not the
     * copy failed.
     */
    private static void copy(InputStream in, OutputStream out) throws Exception {
        try {
            byte[] buffer = new byte[16384];
            // On a blocking stream, read with a non-empty buffer returns -1 at the end and
            // otherwise at least 1, so the > 0 test ends the loop only at the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
