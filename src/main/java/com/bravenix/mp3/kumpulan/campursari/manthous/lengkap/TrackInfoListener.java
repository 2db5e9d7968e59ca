/*
 * A one-method callback, so an anonymous class or lambda can receive it; implementations must
 * handle a null argument.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * Told on the main thread of the tags that AssetMetadataTask or FileMetadataTask read; null when
 * they could not be read.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
