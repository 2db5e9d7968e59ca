package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreenProbeTest {
    @Test
    public void probe() {
        ServiceHost host = new ServiceHost();
        host.service(AudioCacheService.class);
        host.service(AudioService.class);
        ActivityController<Audio428936> c = Robolectric.buildActivity(Audio428936.class).setup();
        host.settle(500);
        Audio428936 a = c.get();
        android.support.v7.widget.RecyclerView r = (android.support.v7.widget.RecyclerView) a.findViewById(R.id.recycler);
        System.err.println("PROBE title=" + a.getTitle() + " rows=" + r.getAdapter().getItemCount() + " child=" + r.getChildCount());
        System.err.println("PROBE bar=" + ((android.widget.TextView) a.findViewById(R.id.track_title)).getText());
    }
}
