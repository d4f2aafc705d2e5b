package com.garvevik.audiosoundsprojects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheFirstSoundAndItsWallpaper() {
        MainActivity activity = Launch.mainActivity().get();
        assertEquals("Rain", activity.getTitle().toString());
        assertEquals(R.drawable.d1, Launch.background(activity.findViewById(R.id.wallpaperLayout)));
    }
}
