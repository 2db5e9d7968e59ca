package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.widget.Toast;

final class Audio428964$19
implements Runnable {
    final Audio428964 activity;

    Audio428964$19(Audio428964 activity) {
        this.activity = activity;
    }

    /**
     * Removes dialog 3 and shows a toast instead of dialog 2. showingTrackInfo and the info fields
     * stay as they were.
     */
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
