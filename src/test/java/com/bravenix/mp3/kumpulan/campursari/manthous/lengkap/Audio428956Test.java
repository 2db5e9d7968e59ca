package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Audio428956Test extends ScreenJobs<Audio428956> {

    @Override
    protected Class<Audio428956> screenClass() {
        return Audio428956.class;
    }

    @Override
    protected List<String> titles() {
        return Arrays.asList("Sewu Kutha", "Kangen", "Stasiun Balapan", "Campursari Live");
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
        return 3;
    }

    @Override
    protected String remoteUri() {
        return "http://127.0.0.1:8642/media/track3.wav";
    }
}
