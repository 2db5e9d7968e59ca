/*
 * Runs the shared ExpandableScreenJobs checks on Audio428958 under Robolectric, passing five
 * names, the numbers 0, 2 and 1, and the address of a track on a local test server.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Audio428958Test extends ExpandableScreenJobs<Audio428958> {

    public Audio428958Test() {
        super(Audio428958.class, Arrays.asList("Ojo Lamis", "Campursari Live", "track1.wav", "track2.wav", "track3.wav"), 0, 2, 1,
                "http://127.0.0.1:8642/media/track1.wav");
    }
}
