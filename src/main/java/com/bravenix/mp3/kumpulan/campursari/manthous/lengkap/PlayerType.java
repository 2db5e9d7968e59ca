/*
 * Has one mode, STREAM, carrying the int id 0.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * How the player plays remote tracks; its id goes in the PLAYER_TYPE extra.
 */
public enum PlayerType {
    STREAM(0);

    public final int id;

    PlayerType(int id) {
        this.id = id;
    }
}
