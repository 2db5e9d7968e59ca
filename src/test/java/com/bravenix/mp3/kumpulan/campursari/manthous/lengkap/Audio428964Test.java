package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Audio428964Test extends ExpandableScreenJobs<Audio428964> {

    @Override
    protected Class<Audio428964> screenClass() {
        return Audio428964.class;
    }

    @Override
    protected List<String> titles() {
        return Arrays.asList("Tanjung Perak", "Campursari Live", "track1.wav", "track2.wav", "track3.wav");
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
        return "Audio428964_playlist.json";
    }
}
