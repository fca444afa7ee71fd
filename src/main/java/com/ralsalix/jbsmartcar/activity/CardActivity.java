/*
 * Shows the track list of a card or USB drive played through the Bluetooth music manager, with
 * play, next, loop, volume and favorite controls. onCreate wires the views and calls
 * setPrepareCardMode. That method gets the music manager from MainActivity, requests the whole
 * playlist once the manager is ready, and installs listeners that keep the current track, loop
 * mode and play state in step with the device. Favorites are kept two ways: as track names in a
 * preference string set, and as sorted row positions in mapping_music_usb_favorite_indexs. The
 * add, remove and next-favorite methods keep those two in step. Static fields carry the current
 * track and modes to other screens, and EventBus messages let other screens drive playback or
 * close this one.
 */
package com.ralsalix.jbsmartcar.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.adapter.CardMusicAdapter;
import com.ralsalix.jbsmartcar.bean.MusicUsbBean;
import com.ralsalix.jbsmartcar.utils.BusMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardActivity extends BaseActivity {

    /**
     * Static handle to the live instance, set in onCreate and used by the listeners and by code
     * outside this class.
     */
    public static CardActivity mCardActivity;

    private ProgressDialog mProgressDialog;
    /**
     * 1-based device index of the current track, so its row in musicUsbList is currID - 1; stays
     * -1 until the first track change is reported.
     */
    public static int currID = -1;

    /**
     * Raw playlist entries from the last load; the rows of musicUsbList are built from them in the
     * same order.
     */
    private List<BluzManagerData.PListEntry> mPListEntryList = new ArrayList<>();
    private ScaleInAnimationAdapter adapter;

    private TextView music_name;
    private ListView musicList_ListView;

    private ImageView im_play;
    private IMusicManager mMusicManager;
    private ImageView refreshButton;
    /**
     * Last loop mode reported by onLoopChanged; the refresh button picks the next mode from this
     * value.
     */
    private int loopMode;
    /**
     * Last play state reported by the device, -1 before any report; a value of 2 makes the play
     * button send play, and anything else sends pause.
     */
    public static int mPlayState = -1;

    public static final String MUSIC_USB_FAVORITE_KEY = "favoriteUsbSongs";

    public static final int MUSIC_USB_MODE_ALL = 0;
    public static final int MUSIC_USB_MODE_FAVORITED = 1;

    /**
     * Which rows the list shows is kept apart from currentPlayUsbMusicMode, which decides whether
     * next walks the favorites; entering favorite view switches playback only when the current
     * track is itself a favorite.
     */
    public static int currentUsbMusicMode = MUSIC_USB_MODE_ALL;
    public static int currentPlayUsbMusicMode = MUSIC_USB_MODE_ALL;

    public static boolean isCloseSystemSound = false;

    private ImageView music_usb_favorite_icon;

    /**
     * Static so other screens read the same rows; row p is device track p + 1.
     */
    public static List<MusicUsbBean> musicUsbList = new ArrayList<>();
    public  SharedPreferences sharedUsbPref;

    /**
     * Ascending positions in musicUsbList of the favorited rows; the order lets next-favorite step
     * to the following entry.
     */
    public List<Integer> mapping_music_usb_favorite_indexs = new ArrayList<Integer>();

    private DialogPlus dialogPlus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        mCardActivity = this;
        MainActivity.isShowingCardActivity = true;

        EventBus.getDefault().register(this);

        // Every write below clears this file and stores only the favorite set.
        sharedUsbPref = getPreferences(Context.MODE_PRIVATE);

        // Both lists are refilled by the playlist load, so rows left from an earlier visit must go
        // first or every index would shift.
        musicUsbList.clear();
        mapping_music_usb_favorite_indexs.clear();

        // Mode 2 reuses this screen with the upan_music title and picture.
        if (MainActivity.currentMode == 2) {
            TextView cardTxtTitle = findViewById(R.id.card_page_title);
            cardTxtTitle.setText(getString(R.string.upan_music));
            ImageView cardImg = findViewById(R.id.im_pic);
            cardImg.setImageResource(R.drawable.u_music_picture);
        }

        refreshButton = findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the loop mode: normal -> random -> single -> normal
                try {
                    if (mMusicManager == null) return;
                    String title = "";
                    // The next mode comes from the last reported mode, not from what was just
                    // sent, so a second tap before onLoopChanged arrives repeats the same step.
                    if (loopMode == 0) {
                        mMusicManager.setLoopMode(3);
                        title = getString(R.string.loop_mode_random);
                    }
                    else if (loopMode == 3) {
                        mMusicManager.setLoopMode(1);
                        title = getString(R.string.loop_mode_single);
                    }
                    else if (loopMode == 1) {
                        mMusicManager.setLoopMode(0);
                        title = getString(R.string.loop_mode_normal);
                    }

                    Toast toast = Toast.makeText(mCardActivity, title, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    // Any failure while talking to the device closes the screen; the other
                    // handlers do the same.
                    mCardActivity.finish();
                }
            }
        });
        im_play = findViewById(R.id.play_pause);
        music_name = findViewById(R.id.card_list_music_name);
        musicList_ListView = findViewById(R.id.card_usb_music_List);
        // The adapter reads the static musicUsbList directly, so rows appear by filling that list
        // and calling notifyDataSetChanged.
        CardMusicAdapter usbMusicAdapter = new CardMusicAdapter(CardActivity.this, musicUsbList);
        adapter = new ScaleInAnimationAdapter(usbMusicAdapter);
        adapter.setAbsListView(musicList_ListView);
        musicList_ListView.setAdapter(adapter);

        music_usb_favorite_icon = findViewById(R.id.card_music_favorite);

        if (currentUsbMusicMode == MUSIC_USB_MODE_ALL) {
            music_usb_favorite_icon.setImageResource(R.drawable.unfavorited);
        } else {
            music_usb_favorite_icon.setImageResource(R.drawable.favorited);
        }

        music_usb_favorite_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String favorite_msg = null;

                if (currentUsbMusicMode == MUSIC_USB_MODE_ALL) {
                    currentUsbMusicMode = MUSIC_USB_MODE_FAVORITED;
                    music_usb_favorite_icon.setImageResource(R.drawable.favorited);
                    favorite_msg = getString(R.string.favorite_mode_selected);

                    // currID - 1 is the playing row; example: with favorites [2, 5] and currID 6,
                    // row 5 is a favorite, so playback follows the favorites too.
                    if (mCardActivity.mapping_music_usb_favorite_indexs.contains(currID - 1)) {
                        currentPlayUsbMusicMode = MUSIC_USB_MODE_FAVORITED;
                    }

                } else {
                    currentUsbMusicMode = MUSIC_USB_MODE_ALL;
                    music_usb_favorite_icon.setImageResource(R.drawable.unfavorited);
                    currentPlayUsbMusicMode = MUSIC_USB_MODE_ALL;
                    favorite_msg = getString(R.string.favorite_usb_mode_unselected);
                }

                Toast toast = Toast.makeText(mCardActivity, favorite_msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                updateListView();
            }
        });

        musicList_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    if (mMusicManager == null) return;

                    // In favorite view the tapped position counts favorite rows, so it is mapped
                    // to the full-list row; example: with favorites [2, 5, 9], a tap on position 1
                    // gives row 5.
                    if (currentUsbMusicMode == MUSIC_USB_MODE_FAVORITED) {
                        currentPlayUsbMusicMode = MUSIC_USB_MODE_FAVORITED;
                        position = mapping_music_usb_favorite_indexs.get(position);
                    }

                    if (position < 0) {
                        position = 0;
                    }

                    // Tapping the current row toggles play and pause like the play button; any
                    // other row is selected by its 1-based device index, so row 5 selects track 6.
                    if (position == (currID - 1)) {
                        if (mPlayState == 2) {
                            mMusicManager.play();
                        } else {
                            mMusicManager.pause();
                        }
                    } else {
                        currID = position + 1;
                        mMusicManager.select(currID);
                    }
                } catch (Exception e) {
                    mCardActivity.finish();
                }
            }
        });

        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.music_nextIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no rows loaded there is nothing to step to.
                if (musicUsbList.size() <= 0) return;

                try {
                    // In all-tracks play mode the device picks the next track; in favorite mode
                    // the next favorite row is chosen here and selected by its 1-based index.
                    if (currentPlayUsbMusicMode == MUSIC_USB_MODE_ALL) {
                        mMusicManager.next();
                    } else {
                        int id = getNextUsbFavoritedSong();

                        if (mMusicManager != null) {
                            // If no favorites remain, getNextUsbFavoritedSong returns 0 and
                            // switches play mode back, so track 1 is selected.
                            currID = id + 1;
                            mMusicManager.select(currID);
                        }
                    }

                } catch (Exception e) {
                    mCardActivity.finish();
                }
            }
        });
        findViewById(R.id.music_play_state_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen reads musicUsbList at currID - 1, so it opens only while that
                // indexes the list.
                if (currID < 1 || currID > musicUsbList.size()) return;
                startActivity(new Intent(CardActivity.this, MusicUsbPlayStateActivity.class));
            }
        });
        im_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A reported state of 2 leads to play; any other state pauses. Without a music
                    // manager there is nothing to send.
                    if (mMusicManager == null) return;
                    if (mPlayState == 2) {
                        mMusicManager.play();
                    } else {
                        mMusicManager.pause();
                    }
                } catch (Exception e) {
                    mCardActivity.finish();
                }
            }
        });

        setPrepareCardMode();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        // 1001 always closes the screen. 1006 mirrors an outside volume change into an open volume
        // dialog. 1007 closes the screen unless the main mode is still 1 or 2. 1010 to 1015 come
        // from the now-playing screen's buttons.
        if (busMessage.getMessageCode() == BusMessage.BluetoothDisconnected) {
            mCardActivity.finish();
        } else if (busMessage.getMessageCode() == BusMessage.OnVolumeChanged) {
            if (dialogPlus != null && dialogPlus.isShowing()) {
                // The seek bar is looked up inside the open dialog, and the message value is
                // applied to it as is.
                final SeekBar bar = (SeekBar) dialogPlus.findViewById(R.id.pop_sound_seekbar);

                bar.setProgress(busMessage.getMessageValue());
            }
        } else if (busMessage.getMessageCode() == BusMessage.OnModeChanged) {
            if (!(MainActivity.currentMode == 1 || MainActivity.currentMode == 2)) {
                mCardActivity.finish();
            }
        } else if (busMessage.getMessageCode() == BusMessage.KEYCODE_MEDIA_USB_PLAY) {
            if (mMusicManager != null) mMusicManager.play();
        } else if (busMessage.getMessageCode() == BusMessage.KEYCODE_MEDIA_USB_PAUSE) {
            if (mMusicManager != null) mMusicManager.pause();
        } else if (busMessage.getMessageCode() == BusMessage.KEYCODE_MEDIA_USB_NEXT) {
            // Reuses the on-screen next button so remote next also steps through favorites; remote
            // previous always goes to the device.
            findViewById(R.id.music_nextIv).performClick();
        } else if (busMessage.getMessageCode() == BusMessage.KEYCODE_MEDIA_USB_PREVIOUS) {
            if (mMusicManager != null) mMusicManager.previous();
        } else if (busMessage.getMessageCode() == BusMessage.KEYCODE_MEDIA_USB_DEL) {
            // Both act on the playing row, currID - 1.
            removeUsbFavoriteSong(currID - 1);
        } else if (busMessage.getMessageCode() == BusMessage.KEYCODE_MEDIA_USB_ADD) {
            addUsbFavoriteSong(currID - 1);
        }
    }

    /**
     * Builds a bottom sheet with a seek bar from 0 to 31 that starts at MainActivity.currentSound.
     * The label follows the thumb live, formatted to two digits (7 shows as 07), but the volume
     * goes to the device only when the drag ends. The dialog is kept in dialogPlus so
     * OnVolumeChanged messages can move its bar.
     */
    private void showSoundPopWindow() {
        View view = LayoutInflater.from(CardActivity.this).inflate(R.layout.sound_pop_windows, null);
        final TextView soundText = view.findViewById(R.id.current_sound_text);
        final SeekBar bar = view.findViewById(R.id.pop_sound_seekbar);

        bar.setMax(31);

        bar.setProgress(MainActivity.currentSound);
        soundText.setText(getString(R.string.main_sound) + String.format("%02d", MainActivity.currentSound));

        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                soundText.setText(getString(R.string.main_sound) + String.format("%02d", progress));
            }
        });

        dialogPlus = DialogPlus.newDialog(this)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(view))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(RelativeLayout.LayoutParams.MATCH_PARENT)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                    }
                })
                .create();

        dialogPlus.show();
    }

    /**
     * Shows the loading dialog, created once and reused on later calls, before asking for the
     * manager; it is dismissed when the playlist arrives or in onPause. Without
     * MainActivity.mBluzManager this returns with the dialog still up and no listeners set.
     */
    public void setPrepareCardMode() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMessage(getResources().getString(R.string.music_prepare));
        }
        mProgressDialog.show();

        if (MainActivity.mBluzManager == null) {
            return;
        }

        mMusicManager = MainActivity.mBluzManager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                // An empty device playlist leaves the dialog showing; otherwise entries 1 through
                // size are requested in one call and delivered to mOnPListEntryReadyListener.
                if (mMusicManager.getPListSize() == 0) {
                    //无文件
                } else {
                    mMusicManager.getPList(1, mMusicManager.getPListSize(), mOnPListEntryReadyListener);
                }
            }
        });

        // Device track changes drive currID, the scrolling title and a
        // BluetoothOnMusicEntryChanged broadcast to other screens.
        mMusicManager.setOnMusicEntryChangedListener(new BluzManagerData.OnMusicEntryChangedListener() {
            @Override
            public void onChanged(BluzManagerData.MusicEntry musicEntry) {
                music_name.setText(musicEntry.name);
                music_name.setSingleLine(true);
                music_name.setSelected(true);
                music_name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                currID = musicEntry.index;
                EventBus.getDefault().post(new BusMessage(BusMessage.BluetoothOnMusicEntryChanged));
                // The redraw is posted to the UI thread because the adapter must be refreshed
                // there.
                mCardActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });

        mMusicManager.setOnMusicUIChangedListener(new BluzManagerData.OnMusicUIChangedListener() {
            @Override
            public void onLoopChanged(int loop) {
                loopMode = loop;
                // A value other than 0, 3 or 1 keeps the old icon but still updates loopMode.
                if(loop == 0) {
                    refreshButton.setImageResource(R.drawable.btn_loop_nor);
                }
                else if(loop == 3) {
                    refreshButton.setImageResource(R.drawable.btn_shuffle_nor);
                }
                else if(loop == 1) {
                    refreshButton.setImageResource(R.drawable.btn_loop_single_nor);
                }
            }

            @Override
            public void onStateChanged(int playState) {
                mPlayState = playState;
                // Only state 1 shows the music_play icon; every other state, including 2, shows
                // music_stop.
                if (playState == 1) {
                    im_play.setImageResource(R.drawable.music_play);
                } else {
                    im_play.setImageResource(R.drawable.music_stop);
                }
                EventBus.getDefault().post(new BusMessage(BusMessage.MusicUsbPlayStateChange));
                mCardActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Builds musicUsbList from the loaded entries and marks each row whose name is in the saved
     * favorite set, recording that row's position in the mapping list. Rows are appended in order,
     * so recorded positions rise and the mapping stays sorted. The saved set is then rewritten
     * from the mapping, which drops names not on this device; duplicate names are all marked but
     * stored once.
     */
    private BluzManagerData.OnPListEntryReadyListener mOnPListEntryReadyListener = new BluzManagerData.OnPListEntryReadyListener() {
        @Override
        public void onReady(List<BluzManagerData.PListEntry> pListEntryList) {
            if (pListEntryList == null || pListEntryList.size() == 0) return;

            Set<String> my_favorite_music_set = sharedUsbPref.getStringSet(MUSIC_USB_FAVORITE_KEY, new HashSet<String>());

            mPListEntryList.clear();
            mPListEntryList.addAll(pListEntryList);

            for (int i = 0; i < pListEntryList.size(); ++i) {
                String musicName = pListEntryList.get(i).name;
                // Nameless entries keep an empty row, so row p stays device track p + 1.
                if (musicName == null) musicName = "";

                MusicUsbBean musicBean = new MusicUsbBean();
                musicBean.setMusicName(musicName);

                try {
                    if (my_favorite_music_set.contains(musicName)) {
                        musicBean.setIsFavorites(true);
                        // The position recorded is the one this bean is about to take.
                        mapping_music_usb_favorite_indexs.add(musicUsbList.size());
                    }
                } catch (Exception ex) {
                    continue;
                }

                musicUsbList.add(musicBean);
            }

            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // SharedPreferences applies clear first on commit whatever the call order, so the file
            // is wiped and then only the new set is written.
            SharedPreferences.Editor editor = sharedUsbPref.edit();
            // The loaded set is emptied and refilled from the mapping rows.
            my_favorite_music_set.clear();
            editor.clear();

            for (int i = 0; i < mapping_music_usb_favorite_indexs.size(); ++ i) {
                int pos = mapping_music_usb_favorite_indexs.get(i);
                my_favorite_music_set.add(musicUsbList.get(pos).getMusicName());
            }

            editor.putStringSet(MUSIC_USB_FAVORITE_KEY, my_favorite_music_set);
            // commit writes synchronously, so the set is stored before the list refresh is posted.
            editor.commit();

            mCardActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed here so the dialog does not stay over a screen that is leaving the foreground.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the flag set and the registration in onCreate; unregistering stops messages
        // from reaching a destroyed screen.
        MainActivity.isShowingCardActivity = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When system touch sounds are on, they are unloaded, the setting is turned off, and
        // isCloseSystemSound records that this happened. From Android M on, writing system
        // settings needs the write-settings grant, and without it nothing changes.
        if (Settings.System.getInt(this.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0) == 1) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    try {
                        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                        am.unloadSoundEffects();
                        Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);

                        isCloseSystemSound = true;
                    } catch (Exception ex) {
                        return;
                    }
                }
            } else {
                try {
                    AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                    am.unloadSoundEffects();
                    Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);

                    isCloseSystemSound = true;
                } catch (Exception ex) {}
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Same as onStart but only for Android M and later with the grant; onStart runs right
        // after onRestart, so the older branch still runs there.
        if (Settings.System.getInt(this.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0) == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(this)) {
                    try {
                        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
                        am.unloadSoundEffects();
                        Settings.System.putInt(getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);

                        isCloseSystemSound = true;
                    } catch (Exception ex) {}
                }
            }
        }
    }

    /**
     * Unmarks the row at musicIndex, which must be a valid row, and drops it from the mapping and
     * the saved name set. Once no favorites remain, both view and play mode fall back to all
     * tracks.
     */
    public void removeUsbFavoriteSong(int musicIndex) {
        MusicUsbBean musicBean = musicUsbList.get(musicIndex);
        musicBean.setIsFavorites(false);

        // The Integer cast makes remove match by value; a plain int would remove by position. A
        // row not in the mapping leaves the mapping unchanged.
        mapping_music_usb_favorite_indexs.remove((Integer) musicIndex);
        Collections.sort(mapping_music_usb_favorite_indexs);

        SharedPreferences.Editor editor = sharedUsbPref.edit();
        // The set is re-read from preferences, so it holds every favorite saved so far.
        Set<String> my_favorite_music_set = sharedUsbPref.getStringSet(MUSIC_USB_FAVORITE_KEY, new HashSet<String>());
        my_favorite_music_set.remove(musicBean.getMusicName());

        // The clear wipes the file, then only the favorite set is written back.
        editor.clear();
        editor.putStringSet(MUSIC_USB_FAVORITE_KEY, my_favorite_music_set);
        editor.commit();

        if (mapping_music_usb_favorite_indexs.size() == 0) {
            currentUsbMusicMode = MUSIC_USB_MODE_ALL;
            currentPlayUsbMusicMode = MUSIC_USB_MODE_ALL;

            music_usb_favorite_icon.setImageResource(R.drawable.unfavorited);
        }

        mCardActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        Toast toast = Toast.makeText(this.getApplicationContext(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Marks the row as a favorite and adds it to the mapping and the saved name set; calling this
     * for a row already favorited adds its position to the mapping a second time.
     */
    public void addUsbFavoriteSong(int musicIndex) {
        MusicUsbBean musicBean = musicUsbList.get(musicIndex);
        musicBean.setIsFavorites(true);

        mapping_music_usb_favorite_indexs.add(musicIndex);
        // Sorting keeps the mapping ascending, which getNextUsbFavoritedSong relies on; example:
        // [2, 9] plus 5 becomes [2, 5, 9].
        Collections.sort(mapping_music_usb_favorite_indexs);

        SharedPreferences.Editor editor = sharedUsbPref.edit();
        Set<String> my_favorite_music_set = sharedUsbPref.getStringSet(MUSIC_USB_FAVORITE_KEY, new HashSet<String>());
        my_favorite_music_set.add(musicBean.getMusicName());
        editor.putStringSet(MUSIC_USB_FAVORITE_KEY, my_favorite_music_set);
        // Although clear comes after put, SharedPreferences applies clear first on commit, so the
        // updated set is still stored.
        editor.clear();
        editor.commit();

        mCardActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        Toast toast = Toast.makeText(this.getApplicationContext(), getString(R.string.favorite_added), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Posts a redraw so the adapter picks up a changed view mode or favorite flags.
     */
    public void updateListView() {
        mCardActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the 0-based row of the favorite after the current one, wrapping to the first.
     * Example: with mapping [2, 5, 9] and currID 6, row 5 sits at index 1 and 9 is returned;
     * currID 10 is at the last index and wraps to 2; a current track that is not a favorite also
     * gives 2. An empty mapping returns 0 and resets play mode to all tracks.
     */
    public int getNextUsbFavoritedSong() {
        if (mapping_music_usb_favorite_indexs.size() == 0) {
            currentPlayUsbMusicMode = MUSIC_USB_MODE_ALL;

            return 0;
        }

        int index = mapping_music_usb_favorite_indexs.indexOf(currID - 1);

        if (index < 0 || index >= mapping_music_usb_favorite_indexs.size() - 1) {
            return mapping_music_usb_favorite_indexs.get(0);
        } else {
            return mapping_music_usb_favorite_indexs.get(index + 1);
        }
    }

}
