/*
 * Runs the shared ScreenJobs checks on Audio428936 under Robolectric, passing four names, the
 * numbers 0, 2 and 3, and the address of a track on a local test server.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Audio428936Test extends ScreenJobs<Audio428936> {

    public Audio428936Test() {
        super(Audio428936.class, Arrays.asList("Caping Gunung", "Gethuk", "Nyidamsari", "Campursari Live"), 0, 2, 3,
                "http://127.0.0.1:8642/media/track3.wav");
    }
}
