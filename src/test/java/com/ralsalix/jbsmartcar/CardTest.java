/*
 * Drives the card music screens end to end. openCard puts three empty mp3 files in a temporary
 * folder, points ibluz.card.dir at it, connects, taps the Music tab's card button, and builds the
 * CardActivity that the click started. The tests then tap rows and buttons and read back
 * CardActivity's statics, its favourite index list and its views. nextFavouriteWraps calls
 * getNextUsbFavoritedSong directly.
 */
package com.ralsalix.jbsmartcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.activity.CardActivity;
import com.ralsalix.jbsmartcar.activity.MusicUsbPlayStateActivity;
import com.ralsalix.jbsmartcar.bean.MusicUsbBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.Arrays;

public class CardTest extends AppTest {
    private CardActivity card;
    private ListView list;

    /** Opens the card's screen through the Music tab's card button, with tracks a, b, c on the card. */
    private void openCard() throws Exception {
        File dir = folder.newFolder("card");
        for (String n : new String[]{"a.mp3", "b.mp3", "c.mp3"}) new File(dir, n).createNewFile();
        // The property is how these tests give the connection a card, and it is set before
        // startMain and connect.
        System.setProperty("ibluz.card.dir", dir.getPath());
        startMain();
        connect();
        main.rgTabs.check(R.id.music_tab);
        idle();
        main.findViewById(R.id.fm_card).performClick();
        idle();
        card = started(main, CardActivity.class);
        idle();
        list = card.findViewById(R.id.card_usb_music_List);
    }

    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        // Takes the next start intent off the activity's queue and checks its target class. It
        // then builds that class with the same intent, so any extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The card button lists the card's tracks; select, play/pause, next, loop mode, favourite, favourites-only list. */
    @Test
    public void cardScreenPlaysTheCardsTracks() throws Exception {
        openCard();
        assertEquals(3, list.getCount());
        assertEquals("c.mp3", CardActivity.musicUsbList.get(2).getMusicName());
        // Position 1 is b.mp3. currID then reads 2, one above the position, and mPlayState reads
        // 1, which play/pause turns to 2.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals(2, CardActivity.currID);
        assertEquals("b.mp3", text(card, R.id.card_list_music_name));
        assertEquals(1, CardActivity.mPlayState);
        click(card, R.id.play_pause);
        assertEquals(2, CardActivity.mPlayState);
        click(card, R.id.music_nextIv);
        assertEquals("c.mp3", text(card, R.id.card_list_music_name));
        click(card, R.id.refresh_button);
        ImageView loop = card.findViewById(R.id.refresh_button);
        // The icon is checked through the resource it was created from.
        assertEquals(R.drawable.btn_shuffle_nor, shadowOf(loop.getDrawable()).getCreatedFromResId());
        // The favourite control is reached through a new row view built by the adapter.
        list.getAdapter().getView(0, null, list).findViewById(R.id.usb_music_list_favorite).performClick();
        assertTrue(CardActivity.musicUsbList.get(0).getIsFavorites());
        click(card, R.id.card_music_favorite);
        // In favourites-only mode, only row 0 is left, which is a.mp3.
        assertEquals(1, list.getCount());
        assertEquals("a.mp3", ((MusicUsbBean) list.getItemAtPosition(0)).getMusicName());
    }

    /** The now-playing bar opens the screen; next shows the next track, favourite marks it in the card's list, pause and previous reach the player. */
    @Test
    public void nowPlayingScreenDrivesTheCardPlayer() throws Exception {
        openCard();
        // Playing position 0 first gives the now-playing screen a track to show.
        list.performItemClick(null, 0, 0);
        idle();
        click(card, R.id.music_play_state_layout);
        MusicUsbPlayStateActivity now = started(card, MusicUsbPlayStateActivity.class);
        assertEquals("a.mp3", text(now, R.id.card_main_music_musicName));
        click(now, R.id.card_music_next_button);
        assertEquals(2, CardActivity.currID);
        assertEquals("b.mp3", text(now, R.id.card_main_music_musicName));
        click(now, R.id.card_music_play_state_favorited);
        // The favourite lands on b.mp3. The list stores its 0-based index 1, while currID counts
        // it as 2.
        assertTrue(CardActivity.musicUsbList.get(1).getIsFavorites());
        assertEquals(Arrays.asList(1), card.mapping_music_usb_favorite_indexs);
        click(now, R.id.card_music_play_button);
        ImageView play = now.findViewById(R.id.card_music_play_button);
        // After the tap the button shows the play icon, meaning the track was paused.
        assertEquals(R.drawable.xm_music_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(now, R.id.card_music_previous_button);
        assertEquals("a.mp3", text(now, R.id.card_main_music_musicName));
    }

    /** The next favourite follows the current one, wraps to the first, and falls back to all songs when there is none. */
    @Test
    public void nextFavouriteWraps() throws Exception {
        openCard();
        // Favourites are at indexes 0 and 2. The asserts fit taking the first stored index above
        // currID, else wrapping to the first. currID 1 gives 2, while 3 and 2 have none above them
        // and give 0.
        card.mapping_music_usb_favorite_indexs.addAll(Arrays.asList(0, 2));
        CardActivity.currID = 1;
        assertEquals(2, card.getNextUsbFavoritedSong());
        CardActivity.currID = 3;
        assertEquals(0, card.getNextUsbFavoritedSong());
        CardActivity.currID = 2;
        assertEquals(0, card.getNextUsbFavoritedSong());
        // With no favourites in favourites-only mode, the call returns 0 and switches the mode to
        // all songs.
        card.mapping_music_usb_favorite_indexs.clear();
        CardActivity.currentPlayUsbMusicMode = CardActivity.MUSIC_USB_MODE_FAVORITED;
        assertEquals(0, card.getNextUsbFavoritedSong());
        assertEquals(CardActivity.MUSIC_USB_MODE_ALL, CardActivity.currentPlayUsbMusicMode);
    }
}
