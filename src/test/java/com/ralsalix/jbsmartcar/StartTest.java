package com.ralsalix.jbsmartcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.fragment.ConnectFragment;

import org.junit.Test;

public class StartTest extends AppTest {

    /** J1: the launcher start loads the phone's tracks of 2 MiB and more and shows Connect. */
    @Test
    public void startLoadsLargeTracksAndShowsConnectTab() throws Exception {
        addTrack("one", 2 * MIB);
        addTrack("small", 2 * MIB - 1);
        addTrack("two", 5 * MIB);
        startMain();
        assertEquals(2, MainActivity.musicList.size());
        assertEquals("one", MainActivity.musicList.get(0).getMusicName());
        assertEquals("two", MainActivity.musicList.get(1).getMusicName());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConnectFragment);
    }
}
