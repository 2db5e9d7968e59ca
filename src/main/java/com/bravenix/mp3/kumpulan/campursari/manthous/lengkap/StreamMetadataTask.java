/*
 * doInBackground fetches the status page from the same host and port as the stream and parses it,
 * and records an error code when it gets no result. onPostExecute then passes the outcome to the
 * callback, so url and errorCode carry state from the first method to the second.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches /7.html from a live stream's server and parses it into a ResultItem.
 */
public class StreamMetadataTask extends MetadataTask<String, ResultItem> {

    /** The reply is not a 7.html page. */
    public static final int ERROR_NOT_STATUS_PAGE = -1;
    /** The server answered with an HTTP error. */
    public static final int ERROR_HTTP_STATUS = -2;
    /** The server could not be reached. */
    public static final int ERROR_FETCH_FAILED = -3;

    private final LoadCallbacks.LoadCallback callback;
    /**
     * Kept from doInBackground so that onPostExecute can name the failing stream.
     */
    private String url;
    /**
     * Stays 0 on success and holds one of the ERROR_ codes whenever the result is null.
     */
    private int errorCode;

    public StreamMetadataTask(LoadCallbacks.LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ResultItem doInBackground(String... urls) {
        url = urls[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(url);
            // Keeps the protocol, host and port but replaces the path, so a stream at
            // host:8000/live is asked for host:8000/7.html; a port of -1, meaning none was given,
            // selects the protocol's default port.
            connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // SHOUTcast answers 7.html to browsers only.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Connecting and reading are each capped at 10 seconds, so an unreachable or silent
            // server ends in ERROR_FETCH_FAILED through the timeout exception.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 counts as ERROR_HTTP_STATUS.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_HTTP_STATUS;
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                // Stops once 64 KiB have been collected. The size is checked only after each read,
                // so the page can end up to one 4 KiB buffer past that limit.
                for (int n; (n = in.read(buffer)) > 0 && page.size() < 65536; ) {
                    page.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            ResultItem result = ResultItem.parse(page.toString("UTF-8"));
            if (result == null) {
                errorCode = ERROR_NOT_STATUS_PAGE;
            }
            return result;
        } catch (IOException e) {
            // Bad URLs, failed connections and timeouts all end here.
            errorCode = ERROR_FETCH_FAILED;
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(ResultItem result) {
        if (result == null) {
            // On failure the callback first hears the error, then onLoaded still runs with the
            // shared empty item, so onLoaded is called on every outcome.
            callback.onError(url, errorCode);
        }
        callback.onLoaded(result != null ? result : ResultItem.empty());
    }
}
