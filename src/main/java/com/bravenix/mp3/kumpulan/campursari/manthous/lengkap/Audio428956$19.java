package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.widget.Toast;

final class Audio428956$19 implements Runnable {
    final Audio428956 outer;

    Audio428956$19(Audio428956 activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
