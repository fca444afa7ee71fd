/*
 * Exercises the phone music tab: tapping rows, transport buttons, play modes, favourites, the
 * now-playing screen, and the list load that prunes stored favourites. openMusic loads three
 * tracks and caches the list view. row, tap and click act on that view and drain the looper, while
 * step drives playMusic directly from a chosen index. Assertions read MainActivity's static fields
 * (play_id, musicPlayCyclic, musicList, mMediaPlayer) and the favourites set, which sharedPref
 * stores as track paths.
 */
package com.ralsalix.jbsmartcar;

import static com.ralsalix.jbsmartcar.activity.MainActivity.MusicPlayCyclicEnum.*;
import static com.ralsalix.jbsmartcar.utils.MusicPlayState.*;
import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.activity.MusicPlayStateActivity;
import com.ralsalix.jbsmartcar.utils.MusicPlayState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MusicTest extends AppTest {
    /**
     * Holds the paths returned by addTrack, by index, because favourites are stored as paths.
     */
    private final String[] paths = new String[3];
    private ListView list;

    private void openMusic() throws Exception {
        // Sizes 2 MiB, 2 MiB + 1 and 2 MiB + 2 all meet the 2 MiB the loader keeps, and they
        // differ from one another.
        for (int i = 0; i < 3; i++) paths[i] = addTrack("t" + i, 2 * MIB + i);
        startMain();
        main.rgTabs.check(R.id.music_tab);
        idle();
        list = main.findViewById(R.id.phone_music_List);
    }

    private View row(int i) {
        // A null convertView builds a fresh row, so the row reflects the adapter's state after the
        // last action.
        return list.getAdapter().getView(i, null, list);
    }

    private void tap(int i) {
        list.performItemClick(row(i), i, i);
        idle();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private Set<String> favourites() {
        // The default is null, so this returns null when no favourite was ever saved.
        return main.sharedPref.getStringSet(MainActivity.MUSIC_FAVORITE_KEY, null);
    }

    private static boolean playing() {
        return MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying();
    }

    /** Tap plays and marks the row, tap again pauses, next, mode cycle, favourite mark and list. */
    @Test
    public void phoneMusic() throws Exception {
        openMusic();
        tap(1);
        assertEquals(1, MainActivity.play_id);
        assertTrue(playing());
        View marked = row(1);
        // The playing row shows its marker and puts the theme colour on the author. Other rows
        // keep the marker INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, marked.findViewById(R.id.music_item_log).getVisibility());
        assertEquals(main.getColor(R.color.theme_color),
                ((TextView) marked.findViewById(R.id.music_list_author)).getCurrentTextColor());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.music_item_log).getVisibility());
        // Tapping the playing row again pauses it. Next then moves from 1 to 2.
        tap(1);
        assertFalse(playing());
        click(main.findViewById(R.id.music_nextIv));
        assertEquals(2, MainActivity.play_id);
        assertTrue(playing());

        // Starting from list mode, each click advances the cycle from list to random, then single,
        // then back to list.
        for (MainActivity.MusicPlayCyclicEnum mode : Arrays.asList(MusicPlayCyclicRandom, MusicPlayCyclicSingle, MusicPlayCyclicList)) {
            click(main.findViewById(R.id.music_refresh_button));
            assertEquals(mode, MainActivity.musicPlayCyclic);
        }

        click(row(1).findViewById(R.id.music_list_favorite));
        assertEquals(Collections.singleton(paths[1]), favourites());
        // With the favourites filter on, only track 1 remains, now at row 0.
        click(main.findViewById(R.id.music_favorite));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("t1", ((TextView) row(0).findViewById(R.id.music_list_musicName)).getText().toString());
    }

    /** The now-playing screen opens while playing; its next, favourite and volume bar work. */
    @Test
    public void nowPlaying() throws Exception {
        for (int i = 0; i < 3; i++) paths[i] = addTrack("t" + i, 2 * MIB + i);
        startMain();
        // connect() runs before the tab opens so that mBluzManager exists.
        connect();
        assertNotNull(MainActivity.mBluzManager);
        main.rgTabs.check(R.id.music_tab);
        idle();
        list = main.findViewById(R.id.phone_music_List);

        // Nothing is playing yet, so tapping the now-playing area starts no activity.
        click(main.findViewById(R.id.music_play_state_layout));
        assertNull(shadowOf(main).getNextStartedActivity());
        click(row(0).findViewById(R.id.music_list_favorite));
        tap(0);
        click(main.findViewById(R.id.music_play_state_layout));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayStateActivity.class.getName(), started.getComponent().getClassName());
        // The screen is built from the captured intent, just as the activity would have received
        // it.
        MusicPlayStateActivity screen = Robolectric.buildActivity(MusicPlayStateActivity.class, started).setup().get();

        // Track 0 was favourited before it played. The screen's toggle clears both the stored set
        // and the list entry's flag.
        click(screen.findViewById(R.id.music_play_state_favorited));
        assertTrue(favourites().isEmpty());
        assertFalse(MainActivity.musicList.get(0).getIsFavorites());
        click(screen.findViewById(R.id.music_next_button));
        assertEquals(1, MainActivity.play_id);
        assertTrue(playing());

        click(screen.findViewById(R.id.sound_image_button));
        SeekBar bar = screen.getWindow().getDecorView().findViewById(R.id.pop_sound_seekbar);
        bar.setProgress(22);
        // setProgress alone does not call onStopTrackingTouch, so the test invokes it directly.
        // The value 22 then lands in currentSound.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
        assertEquals(22, MainActivity.currentSound);
    }

    /** After resetPlayer one play restarts the track; later pause and play resume it. */
    @Test
    public void playRestartsOnceAfterResetThenResumes() throws Exception {
        openMusic();
        tap(1);
        // Five seconds of looper time advance playback before the reset.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.getMusicFragment().resetPlayer();
        click(main.findViewById(R.id.play_pause));
        // A position under one second means play after resetPlayer started the track from the
        // beginning.
        assertTrue(MainActivity.mMediaPlayer.getCurrentPosition() < 1000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Pause then play leaves the position at 5000 ms or more, so this play resumed instead of
        // restarting.
        click(main.findViewById(R.id.play_pause));
        click(main.findViewById(R.id.play_pause));
        assertTrue(playing());
        assertTrue(MainActivity.mMediaPlayer.getCurrentPosition() >= 5000);
    }

    /** In the favourites list, previous after unfavouriting the playing track goes to the first favourite. */
    @Test
    public void previousAfterUnfavouritingPlayingTrack() throws Exception {
        openMusic();
        click(row(0).findViewById(R.id.music_list_favorite));
        click(row(2).findViewById(R.id.music_list_favorite));
        click(main.findViewById(R.id.music_favorite));
        // Rows 0 and 2 were favourited, so row 1 of the favourites view is track 2. play_id
        // indexes the full list.
        tap(1);
        assertEquals(2, MainActivity.play_id);
        click(row(1).findViewById(R.id.music_list_favorite));
        // Unfavouriting the playing track leaves only track 0 among favourites, so previous lands
        // on 0.
        main.playMusic(MusicPlayStatePrevious);
        idle();
        assertEquals(0, MainActivity.play_id);
        assertTrue(playing());
    }

    private int step(MusicPlayState state, int from) {
        // A from value of -2 keeps the current play_id, which lets the random steps chain from
        // wherever the last step landed. Any other value is set first.
        if (from != -2) MainActivity.play_id = from;
        main.playMusic(state);
        idle();
        assertTrue(playing());
        return MainActivity.play_id;
    }

    /** playMusic's previous/next in list, single, random and favourites modes, with wraps. */
    @Test
    public void playMusicSteps() throws Exception {
        openMusic();
        // Next wraps from 2 to 0, while previous from 0 stays at 0.
        int[][] listCases = {{2, 0, 1}, {0, 1, 0}, {1, 2, 0}}; // from, next, previous
        for (int[] c : listCases) {
            assertEquals(c[1], step(MusicPlayStateNext, c[0]));
            assertEquals(c[2], step(MusicPlayStatePrevious, c[0]));
        }
        MainActivity.musicPlayCyclic = MusicPlayCyclicSingle;
        // Single mode repeats the track: next from 2 and previous from 0 both stay put.
        assertEquals(2, step(MusicPlayStateNext, 2));
        assertEquals(0, step(MusicPlayStatePrevious, 0));

        MainActivity.musicPlayCyclic = MusicPlayCyclicList;
        MainActivity.currentPlayMusicMode = MainActivity.MUSIC_MODE_FAVORITED;
        // Favourites mode walks only full-list indices 1 and 2. From -1, next goes to 1, then to
        // 2, then wraps back to 1. Previous goes from 2 to 1 and stays at 1.
        main.mapping_music_favorite_indexs.addAll(Arrays.asList(1, 2));
        assertEquals(1, step(MusicPlayStateNext, -1));
        assertEquals(2, step(MusicPlayStateNext, 1));
        assertEquals(1, step(MusicPlayStateNext, 2));
        assertEquals(1, step(MusicPlayStatePrevious, 2));
        assertEquals(1, step(MusicPlayStatePrevious, 1));

        // Random mode, with favourites mode still set, picks only from 1 and 2. Forty steps must
        // reach both.
        MainActivity.musicPlayCyclic = MusicPlayCyclicRandom;
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 40; i++) {
            seen.add(step(i % 2 == 0 ? MusicPlayStateNext : MusicPlayStatePrevious, -2));
        }
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), seen);
    }

    /** loadMusicList keeps favourites of listed tracks only and keeps carLocations. */
    @Test
    public void musicListRewritesFavouritesKeepingCarLocation() throws Exception {
        String big = addTrack("big", 3 * MIB);
        String small = addTrack("small", MIB);
        // These values are written into the activity's preference file before startMain: two real
        // tracks, one path with no track behind it, and a car location.
        app.getSharedPreferences("activity.MainActivity", Context.MODE_PRIVATE).edit()
                .putStringSet(MainActivity.MUSIC_FAVORITE_KEY, new HashSet<>(Arrays.asList(big, small, "/gone.mp3")))
                .putString(MainActivity.CAR_LOCATION_KEY, "35.1,139.2,2024/01/01 (Mon) 10:00").commit();
        startMain();
        // The rewrite may land after startMain returns, so this polls up to 100 times at 10 ms
        // each until one favourite is left.
        for (int i = 0; i < 100 && favourites().size() != 1; i++) Thread.sleep(10);
        // small is 1 MiB, below the 2 MiB the loader keeps, and /gone.mp3 is not a track, so only
        // big survives, at index 0.
        assertEquals(Collections.singleton(big), favourites());
        assertEquals("35.1,139.2,2024/01/01 (Mon) 10:00", main.getCarLocation());
        assertTrue(MainActivity.musicList.get(0).getIsFavorites());
        assertEquals(Collections.singletonList(0), main.mapping_music_favorite_indexs);
    }
}
