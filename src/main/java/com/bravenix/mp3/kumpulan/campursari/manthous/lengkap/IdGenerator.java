/*
 * Starts at 1000 and increments atomically, so the first id is 1001 and concurrent callers never
 * share one.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out ids that are unique in this process, for request codes and notifications.
 */
public final class IdGenerator {

    private static final AtomicInteger last = new AtomicInteger(1000);

    private IdGenerator() {
    }

    public static int next() {
        return last.incrementAndGet();
    }
}
