/*
 * Runs downloads on a two-thread pool, so at most two at a time, while the running counter is
 * touched only on the main thread. Each download streams into a .part file beside the target and
 * renames it when complete, reporting each stage through local broadcasts that copy the request's
 * extras. A CANCEL request puts the URI into the cancelled set, which the copy loop polls between
 * buffers. The service stops itself once running drops back to zero.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads FROM_URI to TO_PATH over HTTP with the ACCEPT_HEADER, in the background, and answers
 * with the broadcasts DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED and ERROR, each with the extras
 * it was started with. A reply whose MIME type is in UNACCEPTABLE_MIME_TYPES is refused. The
 * action CANCEL stops the download of FROM_URI.
 */
public class FileDownloader extends Service {

    private static final String PREFIX = AudioCacheLoader.PREFIX;
    private static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";

    /**
     * Written by CANCEL requests on the main thread and read by the worker threads, hence
     * synchronized.
     */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private Handler handler;
    /**
     * Downloads queued or in progress; raised here and lowered by a post to the main handler.
     */
    private int running;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        String uri = intent.getStringExtra(EXTRA_FROM_URI);
        if ((PREFIX + "FileDownloader.action.CANCEL").equals(intent.getAction())) {
            if (uri != null) {
                cancelled.add(uri);
            }
            if (running == 0) {
                // stopSelf(startId) stops only when startId is the newest start, so a request
                // arriving meanwhile keeps the service alive.
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }
        // Drops a cancel left over from an earlier request for the same URI, so it can't stop this
        // new download.
        cancelled.remove(uri);
        running++;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(intent);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (--running == 0) {
                            stopSelf(startId);
                        }
                    }
                });
            }
        });
        return START_NOT_STICKY;
    }

    private void download(Intent intent) {
        String uri = intent.getStringExtra(EXTRA_FROM_URI);
        File target = new File(intent.getStringExtra(PREFIX + "extra.TO_PATH"));
        // Without OVERWRITE an existing target is reported as DOWNLOADED at once, with no network
        // request.
        if (!intent.getBooleanExtra(PREFIX + "extra.OVERWRITE", false) && target.exists()) {
            reply(intent, "DOWNLOADED", null);
            return;
        }
        // Bytes reach the target only by the rename below, so an unfinished download never sits at
        // the target path.
        File part = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            String accept = intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                reply(intent, "ERROR", "HTTP " + code + " for " + uri);
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
            // Only the media type before any parameters is compared, lower-cased: "Audio/MPEG;
            // charset=x" is checked as "audio/mpeg", so the list must hold lower-case entries.
            if (type != null && refused != null && refused.contains(type.split(";")[0].trim().toLowerCase())) {
                reply(intent, "ERROR", "Unacceptable type " + type + " for " + uri);
                return;
            }
            reply(intent, "DOWNLOADING", null);
            // getContentLength gives -1 when the server sends no length; it goes out as
            // TOTAL_BYTES unchanged.
            long total = connection.getContentLength();
            long bytes = 0;
            long lastProgress = 0;
            target.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    // remove both checks and consumes the cancel; returning here still runs the
                    // finally, which closes both streams.
                    if (cancelled.remove(uri)) {
                        out.close();
                        part.delete();
                        reply(intent, "CANCELLED", null);
                        return;
                    }
                    out.write(buffer, 0, n);
                    bytes += n;
                    long now = System.currentTimeMillis();
                    // Throttles PROGRESS to one broadcast per 250 ms; the call after the loop
                    // always reports the final count.
                    if (now - lastProgress >= 250) {
                        lastProgress = now;
                        progress(intent, bytes, total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            progress(intent, bytes, total);
            if (!part.renameTo(target)) {
                throw new java.io.IOException("Unable to write " + target);
            }
            reply(intent, "DOWNLOADED", null);
        } catch (Exception e) {
            part.delete();
            reply(intent, "ERROR", e.getMessage() != null ? e.getMessage() : e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void progress(Intent intent, long bytes, long total) {
        Intent broadcast = new Intent(PREFIX + "FileDownloader.broadcast.PROGRESS");
        broadcast.putExtras(intent);
        broadcast.putExtra(PREFIX + "extra.PROGRESS_BYTES", bytes);
        broadcast.putExtra(PREFIX + "extra.TOTAL_BYTES", total);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    private void reply(Intent intent, String what, String error) {
        // The reply carries every extra of the request, so a receiver can tell which download it
        // concerns.
        Intent broadcast = new Intent(PREFIX + "FileDownloader.broadcast." + what);
        broadcast.putExtras(intent);
        if (error != null) {
            broadcast.putExtra(PREFIX + "extra.ERROR_MESSAGE", error);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    @Override
    public void onDestroy() {
        // Queued downloads never run and send no broadcast; running ones are interrupted.
        executor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null: the service is only started, never bound.
        return null;
    }
}
