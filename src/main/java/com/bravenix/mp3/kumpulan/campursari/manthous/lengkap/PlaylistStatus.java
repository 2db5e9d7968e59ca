/*
 * Lists the states in three groups, for loading, expanding and saving, each with a running state,
 * its outcomes and an error state.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

/**
 * The state of a playlist manager, stored by name in its shared preferences and sent in its
 * broadcasts.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
