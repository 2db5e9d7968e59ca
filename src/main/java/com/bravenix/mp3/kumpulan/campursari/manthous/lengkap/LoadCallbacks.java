/*
 * Only a holder for the LoadCallback interface; the private constructor keeps it from being
 * instantiated.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * The callbacks of StreamMetadataTask.
 */
public final class LoadCallbacks {

    private LoadCallbacks() {
    }

    /**
     * Told on the main thread: onError first when the fetch failed (its code is one of
     * StreamMetadataTask's ERROR_ codes), then onLoaded with the result, ResultItem.empty() when
     * there is none.
     */
    public interface LoadCallback {
        void onLoaded(ResultItem result);

        void onError(String url, int errorCode);
    }
}
