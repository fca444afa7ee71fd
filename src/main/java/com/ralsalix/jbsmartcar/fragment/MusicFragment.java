/*
 * Music screen showing the phone's track list, the current track's title and album art, and
 * controls for play/pause, next, loop mode, favorites-only filtering and switching the connected
 * device's mode. Nearly all state lives in static fields of MainActivity (musicList, play_id,
 * currentMusicMode, currentPlayMusicMode, musicPlayCyclic, mMediaPlayer, mBluzManager), which this
 * fragment reads and writes; playback itself is requested through mActivity.playMusic.
 * MainActivity reports track and play-state changes through the MusicChangeListener callbacks,
 * registered in onCreateView and cleared in onDestroyView. Device events arrive on the main thread
 * through EventBus between onStart and onStop. onResume redraws the header and controls from the
 * shared state.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Picasso;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.CardActivity;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.activity.MusicPlayStateActivity;
import com.ralsalix.jbsmartcar.adapter.MusicListViewAdapter;
import com.ralsalix.jbsmartcar.bean.MusicBean;
import com.ralsalix.jbsmartcar.utils.BusMessage;
import com.ralsalix.jbsmartcar.utils.MusicChangeListener;
import com.ralsalix.jbsmartcar.utils.MusicPlayState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicFragment extends Fragment implements AdapterView.OnItemClickListener, MusicChangeListener {

    /**
     * Adapter over MainActivity.musicList; animatorAdapter wraps it to add the scale-in animation
     * and is the one set on the ListView.
     */
    private MusicListViewAdapter musicListAdapter;
    /**
     * Volume popup, kept so that volume-change events can update its seek bar while it is showing.
     */
    private DialogPlus dialogPlus;
    private ScaleInAnimationAdapter animatorAdapter;

    @BindView(R.id.music_refresh_button)
    ImageView refreshButton;
    @BindView(R.id.fm_card)
    ImageView fmCard;
    @BindView(R.id.fm_uhost)
    ImageView fmUhost;
    @BindView(R.id.list_music_name)
    TextView listMusicName;
    @BindView(R.id.play_pause)
    ImageView playPause;
    @BindView(R.id.im_pic)
    ImageView imPic;
    @BindView(R.id.phone_music_List)
    ListView phoneMusicList;
    @BindView(R.id.phone_music_ListLabel)
    TextView phone_music_ListLabel;
    @BindView(R.id.music_favorite)
    ImageView music_favorite_icon;

    private Unbinder unbinder;
    private MainActivity mActivity;
    /**
     * Set by resetPlayer and cleared by musicPlayChangeListener; while set, the play_pause button
     * starts the current track anew.
     */
    private boolean isInResetPlayer = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        mActivity = ((MainActivity)getActivity());
        // Binding must happen before the bound views are used below; unbinder releases them in
        // onDestroyView.
        unbinder = ButterKnife.bind(this,view);
        musicListAdapter = new MusicListViewAdapter(mActivity, MainActivity.musicList);
        animatorAdapter = new ScaleInAnimationAdapter(musicListAdapter);
        animatorAdapter.setAbsListView(phoneMusicList);
        phoneMusicList.setAdapter(animatorAdapter);
        phoneMusicList.setOnItemClickListener(this);
        // From here MainActivity calls musicPlayChangeListener and musicPlayStateChangeListener on
        // this fragment until onDestroyView clears the listener.
        mActivity.setMusicChangeListener(this);

        // Selection is what lets a marquee-ellipsized TextView scroll.
        listMusicName.setSelected(true);

        // The icon shows the filter state: unfavorited when all tracks are listed, favorited for
        // any other mode.
        if (MainActivity.currentMusicMode == MainActivity.MUSIC_MODE_ALL) {
            music_favorite_icon.setImageResource(R.drawable.unfavorited);
        } else {
            music_favorite_icon.setImageResource(R.drawable.favorited);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Puts the device into mode 0 on entering this screen unless it is already there; nothing
        // happens when there is no manager.
        if (MainActivity.mBluzManager != null) {
            if (MainActivity.currentMode != 0) {
                MainActivity.mBluzManager.setMode(0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        mActivity.setMusicChangeListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In favorites mode the clicked row indexes the favorites list, so it is mapped to its
        // index in the full musicList; e.g. with mapping [4, 9], row 1 becomes track 9. Playback
        // is switched to favorites as well.
        if (MainActivity.currentMusicMode == MainActivity.MUSIC_MODE_FAVORITED) {
            MainActivity.currentPlayMusicMode = MainActivity.MUSIC_MODE_FAVORITED;
            position = mActivity.mapping_music_favorite_indexs.get(position);
        }

        // Tapping the track that is already current toggles pause and resume; any other track
        // becomes play_id and starts from the beginning.
        if (position == MainActivity.play_id) {
            if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                mActivity.playMusic(MusicPlayState.MusicPlayStatePause);
            } else {
                mActivity.playMusic(MusicPlayState.MusicPlayStatePlaying);
            }
        } else {
            MainActivity.play_id = position;
            mActivity.playMusic(MusicPlayState.MusicPlayStatePlayNew);
        }
    }

    @OnClick({R.id.music_favorite, R.id.music_refresh_button, R.id.fm_card, R.id.fm_uhost, R.id.music_play_state_layout, R.id.music_nextIv, R.id.play_pause})
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles between all tracks and favorites only, updating the icon, the list label, a
            // centred toast and the list.
            case R.id.music_favorite: {
                String message;
                if (MainActivity.currentMusicMode == MainActivity.MUSIC_MODE_ALL) {
                    MainActivity.currentMusicMode = MainActivity.MUSIC_MODE_FAVORITED;
                    message = getString(R.string.favorite_mode_selected);
                    music_favorite_icon.setImageResource(R.drawable.favorited);

                    // Entering favorites mode switches playback to favorites only if the current
                    // track is a favorite; leaving it always switches playback back to all tracks.
                    if (mActivity.mapping_music_favorite_indexs.contains(MainActivity.play_id)) {
                        MainActivity.currentPlayMusicMode = MainActivity.MUSIC_MODE_FAVORITED;
                    }
                    phone_music_ListLabel.setText(getResources().getText(R.string.liked_tracks));
                } else {
                    MainActivity.currentMusicMode = MainActivity.MUSIC_MODE_ALL;
                    message = getString(R.string.favorite_mode_unselected);
                    music_favorite_icon.setImageResource(R.drawable.unfavorited);

                    MainActivity.currentPlayMusicMode = MainActivity.MUSIC_MODE_ALL;
                    phone_music_ListLabel.setText(getResources().getText(R.string.all_tracks));
                }

                Toast toast = Toast.makeText(mActivity , message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0 ,0);
                toast.show();

                updateListView();

                break;
            }
            case R.id.play_pause: {
                if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                    mActivity.playMusic(MusicPlayState.MusicPlayStatePause);
                } else {
                    // After resetPlayer, the next play press restarts the current track from the
                    // beginning instead of resuming.
                    if (isInResetPlayer) {
                        mActivity.playMusic(MusicPlayState.MusicPlayStatePlayNew);
                    } else {
                        mActivity.playMusic(MusicPlayState.MusicPlayStatePlaying);
                    }
                }
                // Redraws the rows so the list shows the current track's new play state.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        musicListAdapter.notifyDataSetChanged();
                    }
                });
                break;
            }
            case R.id.music_nextIv: {
                mActivity.playMusic(MusicPlayState.MusicPlayStateNext);
                break;
            }
            case R.id.music_play_state_layout: {
                // Opens the now-playing screen only when a player exists, is playing and play_id
                // points into musicList; otherwise the press is ignored.
                if (MainActivity.mMediaPlayer == null) {
                    return;
                }

                if (!MainActivity.mMediaPlayer.isPlaying()) {
                    return;
                }

                if (MainActivity.play_id < 0 || MainActivity.play_id >= MainActivity.musicList.size()) {
                    return;
                }

                Intent intent = new Intent(mActivity, MusicPlayStateActivity.class);
                mActivity.startActivity(intent);
                break;
            }
            case R.id.music_refresh_button: {
                String message = "";
                // Cycles list, random, single, then back to list, showing the icon of the mode
                // just chosen; if musicPlayCyclic holds none of the three, the message stays empty
                // and the toast is blank.
                if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicList) {
                    refreshButton.setImageResource(R.drawable.random_play);
                    MainActivity.musicPlayCyclic = MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicRandom;
                    message = getString(R.string.loop_mode_random);
                } else if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicRandom) {
                    refreshButton.setImageResource(R.drawable.single_tune_circulation);
                    MainActivity.musicPlayCyclic = MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicSingle;
                    message = getString(R.string.loop_mode_single);
                } else if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicSingle) {
                    refreshButton.setImageResource(R.drawable.loop_playback);
                    MainActivity.musicPlayCyclic = MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicList;
                    message = getString(R.string.loop_mode_normal);
                }

                Toast toast = Toast.makeText(mActivity , message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0 ,0);
                toast.show();

                break;
            }
            case R.id.fm_card:
                // The first press switches the device to mode 1; once it is in mode 1, a press
                // opens CardActivity.
                if (MainActivity.currentMode != 1) {
                    MainActivity.mBluzManager.setMode(1);
                } else {
                    Intent intent = new Intent(mActivity, CardActivity.class);
                    mActivity.startActivity(intent);
                }

                break;
            case R.id.fm_uhost:
                // Same pattern with mode 2, also opening CardActivity.
                if (MainActivity.currentMode != 2) {
                    MainActivity.mBluzManager.setMode(2);
                } else {
                    Intent intent = new Intent(mActivity, CardActivity.class);
                    mActivity.startActivity(intent);
                }

                break;
            default:
                break;
        }
    }

    private void showSoundPopWindow() {
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.sound_pop_windows, null);
        TextView soundText = dialogView.findViewById(R.id.current_sound_text);
        SeekBar soundSeekBar = dialogView.findViewById(R.id.pop_sound_seekbar);
        // Volume range is 0 to 31; the label pads to two digits, so 7 shows as "07".
        soundSeekBar.setMax(31);
        soundSeekBar.setProgress(MainActivity.currentSound);
        soundText.setText(getString(R.string.main_sound) + String.format("%02d", MainActivity.currentSound));

        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label follows the thumb while dragging, but the volume is sent to the device
                // only when the touch ends, so one drag makes a single setVolume call.
                soundText.setText(getString(R.string.main_sound) + String.format("%02d", i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (MainActivity.mBluzManager != null)
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
            }
        });

        // Bottom sheet that can be cancelled; its click listener does nothing.
        dialogPlus = DialogPlus.newDialog(mActivity)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(dialogView))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialogPlus, View view) {

                    }
                })
                .create();

        dialogPlus.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events are handled only while the fragment is
        // started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        // Volume changes from the device update the popup only while it is open, reading the new
        // level from MainActivity.currentSound.
        if (busMessage.getMessageCode() == BusMessage.OnVolumeChanged) {
            if (this.dialogPlus != null && this.dialogPlus.isShowing()) {
                TextView soundText = (TextView) this.dialogPlus.findViewById(R.id.current_sound_text);
                SeekBar seekBar = (SeekBar) this.dialogPlus.findViewById(R.id.pop_sound_seekbar);
                seekBar.setProgress(MainActivity.currentSound);
                soundText.setText(getString(R.string.main_sound) + String.format("%02d", MainActivity.currentSound));
            }
        } else if (busMessage.getMessageCode() == BusMessage.OnCardChanged) {
            // fmCard and fmUhost follow the activity's hasCard and hasUhost flags; on a Bluetooth
            // disconnect both are hidden.
            if (mActivity.hasCard) {
                fmCard.setVisibility(View.VISIBLE);
            } else {
                fmCard.setVisibility(View.GONE);
            }
        } else if (busMessage.getMessageCode() == BusMessage.OnUhostChanged) {
            if (mActivity.hasUhost) {
                fmUhost.setVisibility(View.VISIBLE);
            } else {
                fmUhost.setVisibility(View.GONE);
            }
        } else if (busMessage.getMessageCode() == BusMessage.BluetoothDisconnected) {
            fmCard.setVisibility(View.GONE);
            fmUhost.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The header shows the current track only when play_id is set (not -1) and inside
        // musicList; otherwise the previous title and art stay.
        if (MainActivity.play_id != -1  && MainActivity.play_id < MainActivity.musicList.size() ) {
            listMusicName.setText(MainActivity.musicList.get(MainActivity.play_id).getMusicName());
            listMusicName.setSingleLine(true);
            listMusicName.setSelected(true);
            listMusicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

            long album_id = MainActivity.musicList.get(MainActivity.play_id).getMusicAlbum_id();
            // Album art is loaded by album id and centre-cropped into a len_45 square.
            Picasso.with(mActivity).load(MusicBean.getAlbumArtUri(album_id))
                    .centerCrop()
                    .resizeDimen(R.dimen.len_45, R.dimen.len_45)
                    .into(imPic);
        }

        // Redraws through the animation wrapper so changes made while the fragment was hidden show
        // up.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animatorAdapter.notifyDataSetChanged();
            }
        });

        // The icon shows music_play while playing and music_stop otherwise; with no player it is
        // left unchanged.
        if (MainActivity.mMediaPlayer != null) {
            if (MainActivity.mMediaPlayer.isPlaying()) {
                playPause.setImageResource(R.drawable.music_play);
            } else {
                playPause.setImageResource(R.drawable.music_stop);
            }
        }

        if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicList) {
            refreshButton.setImageResource(R.drawable.loop_playback);
        } else if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicRandom) {
            refreshButton.setImageResource(R.drawable.random_play);
        } else  if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicSingle) {
            refreshButton.setImageResource(R.drawable.single_tune_circulation);
        }

        // Re-read on each resume because card and host events are missed while EventBus is
        // unregistered.
        if (mActivity.hasCard) {
            fmCard.setVisibility(View.VISIBLE);
        } else {
            fmCard.setVisibility(View.GONE);
        }

        if (mActivity.hasUhost) {
            fmUhost.setVisibility(View.VISIBLE);
        } else {
            fmUhost.setVisibility(View.GONE);
        }
    }

    @Override
    public void musicPlayChangeListener(MusicBean musicBean) {
        // A track has started anew, so play presses resume it again.
        isInResetPlayer = false;
        listMusicName.setText(musicBean.getMusicName());
        listMusicName.setSingleLine(true);
        listMusicName.setSelected(true);
        listMusicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // A new track counts as playing, so the play icon is shown; the art comes from musicList
        // at play_id rather than from musicBean, so play_id must already point at the new track.
        playPause.setImageResource(R.drawable.music_play);

        long album_id = MainActivity.musicList.get(MainActivity.play_id).getMusicAlbum_id();
        Picasso.with(mActivity).load(MusicBean.getAlbumArtUri(album_id))
                .centerCrop()
                .resizeDimen(R.dimen.len_45, R.dimen.len_45)
                .into(imPic);
    }

    @Override
    public void musicPlayStateChangeListener() {
        // Called by MainActivity and by resetPlayer; mMediaPlayer must be non-null here.
        if (MainActivity.mMediaPlayer.isPlaying()) {
            playPause.setImageResource(R.drawable.music_play);
        } else {
            playPause.setImageResource(R.drawable.music_stop);
        }
    }

    /**
     * Pauses playback and marks the player so that the next play press starts the track anew; the
     * mark is cleared once a track starts.
     */
    public void resetPlayer() {
        if (MainActivity.mMediaPlayer != null) {
            MainActivity.mMediaPlayer.pause();
            musicPlayStateChangeListener();
        }

        isInResetPlayer = true;
    }

    public void updateFavoriteSongInPlayer(MusicBean musicBean) {
        // Shows a track in the header without starting it, hence the stop icon; like
        // musicPlayChangeListener, it takes the art from play_id.
        listMusicName.setText(musicBean.getMusicName());
        listMusicName.setSingleLine(true);
        listMusicName.setSelected(true);
        listMusicName.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        playPause.setImageResource(R.drawable.music_stop);

        long album_id = MainActivity.musicList.get(MainActivity.play_id).getMusicAlbum_id();
        Picasso.with(mActivity).load(MusicBean.getAlbumArtUri(album_id))
                .centerCrop()
                .resizeDimen(R.dimen.len_45, R.dimen.len_45)
                .into(imPic);
    }

    public void updateListView() {
        // Posts to the UI thread so callers on other threads can use it; runOnUiThread runs the
        // task at once when already on that thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                musicListAdapter.notifyDataSetChanged();
            }
        });
    }
}
