/*
 * Runs the now-playing screen for the track at MainActivity.play_id. It reads playback state from
 * static fields on MainActivity (mMediaPlayer, musicList, play_id, musicPlayCyclic, currentSound),
 * not from state of its own. Button taps do not drive the player here: they post BusMessage
 * objects carrying KeyEvent media key codes to the EventBus. The screen redraws when BusMessage
 * and MusicBean events come back through its two @Subscribe methods. onCreate checks the index
 * before registering on the bus or building views, onDestroy unregisters, and a self-rescheduling
 * Runnable refreshes the time labels and seek bar once a second while playback runs.
 */
package com.ralsalix.jbsmartcar.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.bean.MusicBean;
import com.ralsalix.jbsmartcar.utils.BusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音乐播放状态类
 */
public class MusicPlayStateActivity extends BaseActivity {

    /**
     * The bound fields are assigned by ButterKnife.bind(this) in onCreate and are left
     * package-visible so the binding class can write them; if onCreate finishes early they are
     * never bound and stay null.
     */
    @BindView(R.id.main_music_musicName)
    TextView mainMusicMusicName;
    @BindView(R.id.im_amble)
    ImageView imAmble;
    @BindView(R.id.play_current_time)
    TextView playCurrentTime;
    @BindView(R.id.play_total_time)
    TextView playTotalTime;
    @BindView(R.id.play_seekbar)
    SeekBar playSeekbar;
    @BindView(R.id.music_play_button)
    ImageView musicPlayButton;
    @BindView(R.id.play_mode_ieView)
    ImageView modeView;
    @BindView(R.id.music_author)
    TextView musicAuthor;
    @BindView(R.id.music_play_state_favorited)
    ImageView musicPlayStateFavorited;
    /**
     * Created on the thread that builds the activity, the main thread, so the progress runnable it
     * schedules may update views directly.
     */
    private Handler handler = new Handler();
    /**
     * Loaded on first use by startRotateAnimation and reused on later calls.
     */
    private Animation operatingAnim;
    /**
     * Holds the most recent volume dialog so OnVolumeChanged events can move its seek bar and
     * onStop can dismiss it; null until the sound button is first tapped.
     */
    private DialogPlus dialogPlus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断播放id是否符合要求
        if (MainActivity.play_id >= 0 && MainActivity.musicList.size() != 0 && MainActivity.play_id < MainActivity.musicList.size()) {
            // Only reached when play_id is a valid index into musicList; with 3 tracks, ids 0 to 2
            // pass, while -1 or 3 skip to finish(). Registering makes the two subscriber methods
            // below receive events.
            EventBus.getDefault().register(this);
            // Stays true for the life of this screen and is reset in onDestroy.
            MainActivity.isShowingDetailMusicActivity = true;
            setContentView(R.layout.activity_musicplay_state);
            ButterKnife.bind(this);
            MusicBean musicBean = MainActivity.musicList.get(MainActivity.play_id);// 当前播放歌曲
            mainMusicMusicName.setText(musicBean.getMusicName());
            mainMusicMusicName.setSelected(true);// 设置TextView选中状态
            // 显示专辑图片
            Picasso.with(this).load(MusicBean.getAlbumArtUri(musicBean.getMusicAlbum_id()))
                    .error(R.drawable.music_background)
                    .placeholder(R.drawable.music_background)
                    .into(imAmble);
            // The first two callbacks are empty, so dragging has no effect until the finger lifts.
            playSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The seek is applied only while playing; if paused, the bar keeps the dragged
                    // position but the player position does not change.
                    if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                        playSeekbar.setProgress(seekBar.getProgress());
                        // Progress is a 0–100 percentage; progress 25 on a 200000 ms track seeks
                        // to 25 * 200000 / 100 = 50000 ms. Multiplying before dividing keeps the
                        // integer result from collapsing to 0.
                        MainActivity.mMediaPlayer.seekTo(seekBar.getProgress() * MainActivity.mMediaPlayer.getDuration() / 100);

                        MainActivity.mMediaPlayer.start();
                    }
                }
            });
            // 设置播放按钮状态
            if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                // The stop icon marks the state in which a tap will pause.
                musicPlayButton.setImageResource(R.drawable.xm_music_stop);
            } else {
                musicPlayButton.setImageResource(R.drawable.xm_music_play);
            }
            // 设置专辑图片
            Picasso.with(this).load(MusicBean.getAlbumArtUri(MainActivity.musicList.get(MainActivity.play_id).getMusicAlbum_id()))
                    .error(R.drawable.music_background)
                    .placeholder(R.drawable.music_background).into(imAmble, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                }
            });
            // 设置收藏图标
            if (musicBean.getIsFavorites()) {
                // The icon reflects the bean's favorite flag at the moment the screen opens.
                musicPlayStateFavorited.setImageResource(R.drawable.ic_favorited_gray);
            } else {
                musicPlayStateFavorited.setImageResource(R.drawable.ic_unfavorited_gray);
            }
        } else {
            // Leaves before setContentView, so the screen closes without showing any content.
            finish();
        }
    }

    /**
     * Reschedules itself every 1000 ms even when nothing is playing, so the loop only ends through
     * removeCallbacks in onStop or on a paused MusicPlayStateChange event.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                int position = MainActivity.mMediaPlayer.getCurrentPosition();
                int duration = MainActivity.mMediaPlayer.getDuration();
                // Integer percentage for the 0–100 seek bar; position 30000 of duration 120000
                // gives 30000 * 100 / 120000 = 25.
                int currentProgress = position * 100 / duration;
                playCurrentTime.setText(MusicBean.showTime(position));
                playTotalTime.setText(MusicBean.showTime(duration));
                playSeekbar.setProgress(currentProgress);
            }
            handler.postDelayed(this, 1000);
        }
    };

    //接受消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        // A Bluetooth disconnect or a mode change both close the screen.
        if (busMessage.getMessageCode() == BusMessage.BluetoothDisconnected) {
            finish();
        } else if (busMessage.getMessageCode() == BusMessage.OnModeChanged) {
            finish();
        } else if (busMessage.getMessageCode() == BusMessage.OnVolumeChanged) {
            if (dialogPlus != null && dialogPlus.isShowing()) {
                // Only the open dialog is updated; the new value also fires the dialog bar's
                // onProgressChanged, which rewrites the volume label.
                SeekBar bar = (SeekBar) dialogPlus.findViewById(R.id.pop_sound_seekbar);
                bar.setProgress(busMessage.getMessageValue());
            }
        } else if (busMessage.getMessageCode() == BusMessage.MusicPlayStateChange) {
            if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                musicPlayButton.setImageResource(R.drawable.xm_music_stop);
                // Removing before posting keeps exactly one copy of the runnable queued; without
                // it, every play-state event would start another one-second loop.
                handler.removeCallbacks(runnable);
                handler.post(runnable);
            } else {
                musicPlayButton.setImageResource(R.drawable.xm_music_play);
                handler.removeCallbacks(runnable);
            }
        }
    }

    //接受消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(MusicBean musicBean) {
        // A posted MusicBean describes the track now current; title, artist, art, play icon and
        // favorite icon are all refreshed from it and from the player state.
        mainMusicMusicName.setText(musicBean.getMusicName());
        musicAuthor.setText(musicBean.getMusicArtist());
        Picasso.with(this).load(MusicBean.getAlbumArtUri(musicBean.getMusicAlbum_id()))
                .error(R.drawable.music_background)
                .placeholder(R.drawable.music_background)
                .centerCrop().resizeDimen(R.dimen.len_250, R.dimen.len_250)
                .into(imAmble, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

        if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
            musicPlayButton.setImageResource(R.drawable.xm_music_stop);
        } else {
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
        }
        if (musicBean.getIsFavorites()) {
            musicPlayStateFavorited.setImageResource(R.drawable.ic_favorited_gray);
        } else {
            musicPlayStateFavorited.setImageResource(R.drawable.ic_unfavorited_gray);
        }

        // This load reads the track at play_id from musicList rather than the posted bean, and
        // targets the same ImageView as the load above.
        Picasso.with(this).load(MusicBean.getAlbumArtUri(MainActivity.musicList.get(MainActivity.play_id).getMusicAlbum_id()))
                .error(R.drawable.music_background)
                .placeholder(R.drawable.music_background).into(imAmble, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError() {

            }
        });
    }

    @OnClick({R.id.music_play_back_button, R.id.music_previous_button, R.id.music_next_button,
            R.id.music_play_button, R.id.play_mode_ieView, R.id.music_play_state_favorited, R.id.sound_image_button})
    public void onViewClicked(View view) {
        // Transport buttons translate into media key codes posted on the bus; the play icon
        // changes only when a MusicPlayStateChange event comes back.
        switch (view.getId()) {
            case R.id.music_play_back_button:// 返回按钮
                finish();
                break;
            case R.id.music_previous_button:// 上一首
                EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_MEDIA_PREVIOUS));
                break;
            case R.id.music_next_button:// 下一首
                EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_MEDIA_NEXT));
                break;
            case R.id.music_play_button:// 播放暂停
                // The key code sent depends on the current player state: pause while playing, play
                // otherwise, including when no player exists.
                if (MainActivity.mMediaPlayer != null && MainActivity.mMediaPlayer.isPlaying()) {
                    EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_MEDIA_PAUSE));
                } else {
                    EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_MEDIA_PLAY));
                }
                break;
            case R.id.play_mode_ieView: {// 播放模式
                String message = "";
                // Each tap advances the mode one step, List → Random → Single → List, updating the
                // icon, the shared MainActivity.musicPlayCyclic and the toast text together.
                if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicList) {
                    message = getString(R.string.loop_mode_random);
                    modeView.setImageResource(R.drawable.random_play);// 随机播放
                    MainActivity.musicPlayCyclic = MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicRandom;
                } else if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicRandom) {
                    message = getString(R.string.loop_mode_single);
                    modeView.setImageResource(R.drawable.single_tune_circulation);// 单曲循环
                    MainActivity.musicPlayCyclic = MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicSingle;
                } else if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicSingle) {
                    message = getString(R.string.loop_mode_normal);
                    modeView.setImageResource(R.drawable.loop_playback);// 循环播放
                    MainActivity.musicPlayCyclic = MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicList;
                }
                Toast toast = Toast.makeText(MusicPlayStateActivity.this, message, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
            }
            case R.id.music_play_state_favorited:// 收藏
                // The icon is flipped at once from the bean's current flag, without waiting for a
                // reply: KEYCODE_DEL is posted to remove a favorite and KEYCODE_INSERT to add one.
                if (MainActivity.musicList.get(MainActivity.play_id).getIsFavorites()) {
                    EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_DEL));
                    musicPlayStateFavorited.setImageResource(R.drawable.ic_unfavorited_gray);
                } else {
                    EventBus.getDefault().post(new BusMessage(KeyEvent.KEYCODE_INSERT));
                    musicPlayStateFavorited.setImageResource(R.drawable.ic_favorited_gray);
                }
                break;
            case R.id.sound_image_button: {//声音弹分窗
                showSoundPopWindow();
                break;
            }
        }
    }

    /**
     * Each call inflates a fresh layout and replaces dialogPlus, so the field always refers to the
     * latest dialog.
     */
    private void showSoundPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.sound_pop_windows, null);
        TextView tv = view.findViewById(R.id.current_sound_text);
        SeekBar sb = view.findViewById(R.id.pop_sound_seekbar);
        // The volume range is 0 to 31, matching the values MainActivity.currentSound and setVolume
        // work with.
        sb.setMax(31);
        sb.setProgress(MainActivity.currentSound);//当前的音量
        // %02d pads the level to two digits, so a volume of 7 shows as "07".
        tv.setText(getString(R.string.main_sound) + String.format("%02d", MainActivity.currentSound));
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows the drag live, but the volume is sent only once, when the
                // finger lifts.
                tv.setText(getString(R.string.main_sound) + String.format("%02d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // With no mBluzManager the new position is shown but no volume is set.
                if (MainActivity.mBluzManager != null)
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
            }
        });
        // Cancelable and anchored to the bottom edge with slide animations; the click listener is
        // empty, so taps inside the dialog act only through the seek bar.
        dialogPlus = DialogPlus.newDialog(this)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(view))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                    }
                })
                .create();
        dialogPlus.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the refresh loop while the screen is hidden; onResume posts it again if playing.
        // The bus registration stays in place, so events still arrive while stopped.
        handler.removeCallbacks(runnable);
        if (dialogPlus != null && dialogPlus.isShowing()) {
            dialogPlus.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 设置跳到播放界面的标志
        MainActivity.isShowingDetailMusicActivity = false;
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 设置播放按钮状态
        if (MainActivity.mMediaPlayer != null) {
            // Title and artist are read again from play_id each time the screen returns to the
            // foreground.
            mainMusicMusicName.setText(MainActivity.musicList.get(MainActivity.play_id).getMusicName());
            musicAuthor.setText(MainActivity.musicList.get(MainActivity.play_id).getMusicArtist());
            if (MainActivity.mMediaPlayer.isPlaying()) {
                musicPlayButton.setImageResource(R.drawable.xm_music_stop);
                handler.removeCallbacks(runnable);
                // The same remove-then-post pair as in the event handler guarantees a single
                // refresh loop.
                handler.post(runnable);
            } else {
                musicPlayButton.setImageResource(R.drawable.xm_music_play);
            }
        }

        // The mode icon has no saved state of its own. It is always derived from
        // MainActivity.musicPlayCyclic.
        if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicList) {
            modeView.setImageResource(R.drawable.loop_playback);// 循环播放
        } else if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicRandom) {
            modeView.setImageResource(R.drawable.random_play);// 随机播放
        } else if (MainActivity.musicPlayCyclic == MainActivity.MusicPlayCyclicEnum.MusicPlayCyclicSingle) {
            modeView.setImageResource(R.drawable.single_tune_circulation);// 单曲循环
        }
    }

    /**
     * 开启旋转动画
     */
    private void startRotateAnimation() {
        // The animation is loaded and configured once; the linear interpolator keeps the rotation
        // speed constant and setFillAfter keeps the final transform when it ends.
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tips);
            operatingAnim.setInterpolator(new LinearInterpolator());
            operatingAnim.setFillAfter(true);
        }
        // Clearing first restarts the animation from its beginning if it is already running.
        imAmble.clearAnimation();
        imAmble.startAnimation(operatingAnim);
    }
}
