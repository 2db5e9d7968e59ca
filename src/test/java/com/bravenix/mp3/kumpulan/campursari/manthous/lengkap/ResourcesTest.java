/*
 * Checks the shipped resources the screens build their playlists from. For each of the four
 * screens the files, titles, descriptions and types arrays must have the same length of at least
 * three, and every type must be one of the four names the code knows. It also checks the
 * listening_to format string.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Each screen's playlist arrays are read side by side, so they must line up. */
    @Test
    public void trackArraysLineUpAndUseKnownTypes() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each row holds one screen's arrays in the order files, titles, descriptions, types, so
        // screen[3] is always the types array.
        int[][] screens = {
            {R.array.Audio428936_track_files, R.array.Audio428936_track_titles, R.array.Audio428936_track_descriptions, R.array.Audio428936_track_types},
            {R.array.Audio428956_track_files, R.array.Audio428956_track_titles, R.array.Audio428956_track_descriptions, R.array.Audio428956_track_types},
            {R.array.Audio428958_track_files, R.array.Audio428958_track_titles, R.array.Audio428958_track_descriptions, R.array.Audio428958_track_types},
            {R.array.Audio428964_track_files, R.array.Audio428964_track_titles, R.array.Audio428964_track_descriptions, R.array.Audio428964_track_types},
        };
        List<String> types = Arrays.asList("asset", "url", "live", "podcast");
        for (int[] screen : screens) {
            // The files array sets the length the other three must match.
            int size = res.getStringArray(screen[0]).length;
            assertTrue(size >= 3);
            for (int arrayId : screen) assertEquals(size, res.getStringArray(arrayId).length);
            // The type is passed as the failure message, so an unknown value is named in the
            // report.
            for (String type : res.getStringArray(screen[3])) assertTrue(type, types.contains(type));
        }
        // listening_to takes one format argument, so "x" must come back as "Listening to x".
        assertEquals("Listening to x", res.getString(R.string.listening_to, "x"));
    }
}
