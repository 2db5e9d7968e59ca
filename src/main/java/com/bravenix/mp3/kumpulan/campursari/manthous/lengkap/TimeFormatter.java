/*
 * Negative times show as 0:00, and minutes never roll over into hours: 3723000 ms gives 3723 s,
 * which prints as "62:03".
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * Formats a time in milliseconds as m:ss.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }
}
