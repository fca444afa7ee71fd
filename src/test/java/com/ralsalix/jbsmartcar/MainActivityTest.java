/*
 * Drives the main screen through media-button broadcasts, clicks and audio-focus callbacks, and
 * checks playback and navigation through MainActivity's static player state. startWithTracks and
 * press feed input and then drain the looper. playing() reads the shared static player, which is
 * null until something plays. Each test starts the activity through the base class first, because
 * main and the tracks it loads must exist before any input arrives.
 */
package com.ralsalix.jbsmartcar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalix.jbsmartcar.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    private void startWithTracks() throws Exception {
        // Three tracks of exactly 2 * MIB, the smallest size the loader keeps according to
        // StartTest, so all three are listed at indices 0 to 2.
        for (int i = 0; i < 3; i++) addTrack("t" + i, 2 * MIB);
        startMain();
    }

    private void press(int keyCode) {
        // Only a key-down event goes into the media-button broadcast. idle() then runs the queued
        // delivery, so play_id and the player are updated before the caller asserts.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        app.sendBroadcast(button);
        idle();
    }

    private static boolean playing() {
        // The null check comes first because mMediaPlayer stays null until the first track plays.
        // It is static, so every screen in the process reads the same player.
        return MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying();
    }

    /** Media buttons play and move to the next track through the bus. */
    @Test
    public void mediaButtons() throws Exception {
        startWithTracks();
        // Play with nothing chosen starts at index 0. Next then moves to 1 and keeps playing.
        press(KeyEvent.KEYCODE_MEDIA_PLAY);
        assertEquals(0, MainActivity.play_id);
        assertTrue(playing());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, MainActivity.play_id);
        assertTrue(playing());
    }

    /** A streaming app's button opens the installed app, else its store page. */
    @Test
    public void streamingApps() throws Exception {
        startMain();
        PackageInfo spotify = new PackageInfo();
        spotify.packageName = "com.spotify.music";
        // The first app is installed with a launcher activity that carries a MAIN/LAUNCHER filter,
        // so a launch intent resolves for it. The second app is never installed, so its button
        // falls back to the ACTION_VIEW store link checked below.
        shadowOf(app.getPackageManager()).installPackage(spotify);
        ComponentName launcher = new ComponentName("com.spotify.music", "com.spotify.music.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        // The app buttons live on the cloud tab, so that tab is selected and the looper drained
        // before clicking.
        main.rgTabs.check(R.id.cloud_tab);
        idle();

        main.findViewById(R.id.icl_spotify).performClick();
        assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
        main.findViewById(R.id.icl_youtube).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube"), store.getData());
    }

    /** The back key asks before exiting; cancel keeps the app and its connector. */
    @Test
    public void backKeyAsksToExit() throws Exception {
        startMain();
        // The handler returns false for back and shows the confirmation dialog instead of
        // finishing.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.exit_app), ((MaterialDialog) dialog).getContentView().getText().toString());
        ((MaterialDialog) dialog).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        assertNotNull(main.mBluzConnector);
    }

    /** Focus loss pauses playing music and the gain resumes it; a gain after a user pause does not. */
    @Test
    public void audioFocus() throws Exception {
        startWithTracks();
        main.rgTabs.check(R.id.music_tab);
        idle();
        ListView list = main.findViewById(R.id.phone_music_List);
        // Position and id are both 2, which is the third track. The row view is built fresh from
        // the adapter for the click.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        idle();
        assertTrue(playing());
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(playing());
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());
        assertEquals(2, MainActivity.play_id);
        // play_pause while playing counts as a user pause, so the focus gain that follows leaves
        // the player stopped.
        main.findViewById(R.id.play_pause).performClick();
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(playing());
    }
}
