/*
 * Starts MainActivity through the base class's helpers and checks what its first load produces.
 * One test checks which tracks enter musicList. The other checks that the "no music" toast appears
 * when no media cursor is available after the permission prompt.
 */
package com.ralsalix.jbsmartcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.fragment.ConnectFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class StartTest extends AppTest {

    /** The launcher start loads the phone's tracks of 2 MiB and more and shows Connect. */
    @Test
    public void startLoadsLargeTracksAndShowsConnectTab() throws Exception {
        addTrack("one", 2 * MIB);
        // This track is one byte under 2 MiB, so it is left out. The other two keep their
        // insertion order in musicList.
        addTrack("small", 2 * MIB - 1);
        addTrack("two", 5 * MIB);
        startMain();
        assertEquals(2, MainActivity.musicList.size());
        assertEquals("one", MainActivity.musicList.get(0).getMusicName());
        assertEquals("two", MainActivity.musicList.get(1).getMusicName());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ConnectFragment);
    }

    /** Permissions granted at the prompt and no media cursor: the "no music" toast shows. */
    @Test
    public void grantedAtPromptWithNoCursorSaysNoMusic() throws Exception {
        // noCursor must be set before the activity is built. Denying storage read makes setup ask
        // for permission.
        noCursor = true;
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The test grants in the shadow and then delivers an all-granted result, as a user
        // accepting the prompt would.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // The toast may come from work that finishes after the callback, so this polls for up to
        // about one second.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) Thread.sleep(10);
        assertEquals(app.getString(R.string.not_music), ShadowToast.getTextOfLatestToast());
    }
}
