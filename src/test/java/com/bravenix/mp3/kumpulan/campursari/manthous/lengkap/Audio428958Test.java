package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Audio428958Test extends ExpandableScreenJobs<Audio428958> {

    @Override
    protected Class<Audio428958> screenClass() {
        return Audio428958.class;
    }

    @Override
    protected List<String> titles() {
        return Arrays.asList("Ojo Lamis", "Campursari Live", "track1.wav", "track2.wav", "track3.wav");
    }

    @Override
    protected int assetIndex() {
        return 0;
    }

    @Override
    protected int remoteIndex() {
        return 2;
    }

    @Override
    protected int liveIndex() {
        return 1;
    }

    @Override
    protected String remoteUri() {
        return "http://127.0.0.1:8642/media/track1.wav";
    }

    @Override
    protected String playlistFile() {
        return "Audio428958_playlist.json";
    }
}
