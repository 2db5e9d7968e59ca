/*
 * A plain mutable holder whose readers set the public fields directly; each field starts as an
 * empty string rather than null.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * The tags of a track file: each is empty when the file has none.
 */
public class TrackInfo {
    public String title = "";
    public String artist = "";
    public String album = "";
    public String year = "";
}
