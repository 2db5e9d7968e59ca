/*
 * Repeats an action on the main looper: start queues a tick one period later, and each tick runs
 * the action and queues itself again while running stays set; stop clears the flag and drops the
 * queued tick.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its Runnable on the main thread every half second between start() and stop().
 */
public class Blinker {

    private static final long PERIOD_MILLIS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable action;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                action.run();
                handler.postDelayed(this, PERIOD_MILLIS);
            }
        }
    };

    public Blinker(Runnable action) {
        this.action = action;
    }

    public void start() {
        // The guard keeps a second start from adding a second tick chain, which would double the
        // rate.
        if (!running) {
            running = true;
            handler.postDelayed(tick, PERIOD_MILLIS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
