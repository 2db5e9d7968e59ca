/*
 * Reads the listener's podcast settings from the private "PodcastPreferences" preferences file; it
 * has only static readers, and the private constructor keeps anyone from creating an instance.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.content.Context;

/**
 * The listener's podcast settings.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /** How remote tracks are played; STREAM unless set otherwise. */
    public static PlayerType getPlayerType(Context context) {
        String name = context.getSharedPreferences("PodcastPreferences", Context.MODE_PRIVATE)
                .getString("PlayerType", PlayerType.STREAM.name());
        // valueOf throws IllegalArgumentException when the stored name matches no PlayerType
        // constant.
        return PlayerType.valueOf(name);
    }
}
