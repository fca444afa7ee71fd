/*
 * Shows the USB track currently selected in CardActivity's static list and lets the user play or
 * pause it, skip tracks, mark it as a favorite and change the volume. Except for volume, the
 * controls never touch the player directly: each posts a BusMessage key code on the default
 * EventBus, and the screen redraws itself when state messages come back. Track name, play icon and
 * favorite icon come from CardActivity.musicUsbList at index currID - 1 and from mPlayState, where
 * 1 means playing. The activity stays subscribed from onCreate until onDestroy and closes on a
 * Bluetooth disconnect or a mode change.
 */
package com.ralsalix.jbsmartcar.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.bean.MusicUsbBean;
import com.ralsalix.jbsmartcar.utils.BusMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicUsbPlayStateActivity extends BaseActivity {
    @BindView(R.id.card_main_music_musicName)
    TextView mainMusicMusicName;
    @BindView(R.id.card_im_amble)
    CircleImageView imAmble;
    @BindView(R.id.card_music_play_button)
    ImageView musicPlayButton;

    /**
     * Rotation for the album disc, loaded on first use and then reused on every start so the
     * resource is parsed once.
     */
    private Animation operatingAnim;
    @BindView(R.id.card_music_play_state_favorited)
    ImageView musicPlayStateFavorited;

    /**
     * The last volume dialog that was built, kept so volume-change events can move its seek bar
     * and so onStop can dismiss it.
     */
    private DialogPlus dialogPlus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and released only in onDestroy, so updates keep arriving while the
        // screen is stopped in the background.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_usb_musicplay_state);
        ButterKnife.bind(this);
        // currID is treated as one-based: currID 3 reads list index 2, so it must be at least 1
        // and no larger than the list size.
        MusicUsbBean musicUsbBean = CardActivity.musicUsbList.get(CardActivity.currID - 1);
        mainMusicMusicName.setText(musicUsbBean.getMusicName());
        mainMusicMusicName.setSelected(true);
        // The button shows the action a tap will perform: the stop icon while playing (mPlayState
        // 1) and the play icon otherwise. The disc rotation is not started here; onResume starts
        // it.
        if (CardActivity.mPlayState == 1) {
            musicPlayButton.setImageResource(R.drawable.xm_music_stop);
        } else {
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
        }
        if (musicUsbBean.getIsFavorites()) {
            musicPlayStateFavorited.setImageResource(R.drawable.favorited);
        } else {
            musicPlayStateFavorited.setImageResource(R.drawable.unfavorited);
        }

    }

    /**
     * Handles the BusMessage codes listed below on the main thread; any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        if (busMessage.getMessageCode() == BusMessage.BluetoothDisconnected) {
            finish();
        } else if(busMessage.getMessageCode() == BusMessage.OnModeChanged){
            finish();
        }else if (busMessage.getMessageCode() == BusMessage.OnVolumeChanged) {
            // Volume changes reach the seek bar only while the dialog is open. Setting the
            // progress refreshes its label through onProgressChanged, but setVolume is called only
            // from onStopTrackingTouch, so this echo does not send the volume back.
            if (dialogPlus != null && dialogPlus.isShowing()) {
                SeekBar seekBar = (SeekBar) dialogPlus.findViewById(R.id.pop_sound_seekbar);
                seekBar.setProgress(busMessage.getMessageValue());
            }
        } else if (busMessage.getMessageCode() == BusMessage.MusicUsbPlayStateChange) {
            // Play-state change: the button icon and the disc rotation follow mPlayState.
            if (CardActivity.mPlayState == 1) {
                musicPlayButton.setImageResource(R.drawable.xm_music_stop);
                startRotateAnimation();
            } else {
                musicPlayButton.setImageResource(R.drawable.xm_music_play);
                imAmble.clearAnimation();
            }
        } else if (busMessage.getMessageCode() == BusMessage.BluetoothOnMusicEntryChanged) { // 广播更新数据
            // An entry change rereads the current track by index and refreshes the name, play icon
            // and favorite icon; the disc animation is left as it is.
            MusicUsbBean musicUsbBean = CardActivity.musicUsbList.get(CardActivity.currID - 1);
            mainMusicMusicName.setText(musicUsbBean.getMusicName());
            if (CardActivity.mPlayState == 1) {
                musicPlayButton.setImageResource(R.drawable.xm_music_stop);
            } else {
                musicPlayButton.setImageResource(R.drawable.xm_music_play);
            }
            if (musicUsbBean.getIsFavorites()) {
                musicPlayStateFavorited.setImageResource(R.drawable.favorited);
            } else {
                musicPlayStateFavorited.setImageResource(R.drawable.unfavorited);
            }
        }
    }

    /**
     * A second update path in which the bean itself arrives on the bus. It is used as given
     * instead of being looked up by currID, while the play icon still comes from mPlayState.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(MusicUsbBean musicUsbBean) {
        // 广播更新数据
        mainMusicMusicName.setText(musicUsbBean.getMusicName());
        if (CardActivity.mPlayState == 1) {
            musicPlayButton.setImageResource(R.drawable.xm_music_stop);
        } else {
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
        }
        if (musicUsbBean.getIsFavorites()) {
            musicPlayStateFavorited.setImageResource(R.drawable.favorited);
        } else {
            musicPlayStateFavorited.setImageResource(R.drawable.unfavorited);
        }
    }

    /**
     * A single handler for all six buttons, dispatched on the clicked view's id.
     */
    @OnClick({R.id.card_music_play_back_button, R.id.card_music_previous_button, R.id.card_music_play_button,
            R.id.card_music_next_button, R.id.card_music_play_state_favorited, R.id.card_sound_image_button})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.card_music_play_back_button:
                this.finish();
                break;
            case R.id.card_music_previous_button:
                EventBus.getDefault().post(new BusMessage(BusMessage.KEYCODE_MEDIA_USB_PREVIOUS));
                break;
            case R.id.card_music_play_button:
                // The request depends on the current state: playing sends PAUSE, any other state
                // sends PLAY. The icon changes only when a MusicUsbPlayStateChange message comes
                // back.
                if (CardActivity.mPlayState == 1) {  //是正在播放的话
                    EventBus.getDefault().post(new BusMessage(BusMessage.KEYCODE_MEDIA_USB_PAUSE));
                } else { //正在暂停
                    EventBus.getDefault().post(new BusMessage(BusMessage.KEYCODE_MEDIA_USB_PLAY));
                }
                break;
            case R.id.card_music_next_button:
                EventBus.getDefault().post(new BusMessage(BusMessage.KEYCODE_MEDIA_USB_NEXT));
                break;
            case R.id.card_music_play_state_favorited:
                // The icon is switched at once, before any reply arrives; the bean's own favorite
                // flag is not written here.
                MusicUsbBean musicUsbBean = CardActivity.musicUsbList.get(CardActivity.currID - 1);
                if (musicUsbBean.getIsFavorites()) {     //取消收藏
                    EventBus.getDefault().post(new BusMessage(BusMessage.KEYCODE_MEDIA_USB_DEL));
                    musicPlayStateFavorited.setImageResource(R.drawable.unfavorited);
                } else {                               //收藏
                    EventBus.getDefault().post(new BusMessage(BusMessage.KEYCODE_MEDIA_USB_ADD));
                    musicPlayStateFavorited.setImageResource(R.drawable.favorited);
                }
                break;
            case R.id.card_sound_image_button:    //音量
                showSoundPopWindow();
                break;
        }
    }

    /**
     * Builds a new volume dialog on every tap and replaces the dialogPlus reference with it.
     */
    private void showSoundPopWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.sound_pop_windows, null);
        final TextView soundText = view.findViewById(R.id.current_sound_text);
        SeekBar seekBar = view.findViewById(R.id.pop_sound_seekbar);
        // The range is 0 to 31. The label pads the value to two digits after the main_sound
        // string, so 7 shows as "07".
        seekBar.setMax(31);
        seekBar.setProgress(MainActivity.currentSound);
        soundText.setText(getString(R.string.main_sound) + String.format("%02d", MainActivity.currentSound));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                soundText.setText(getString(R.string.main_sound) + String.format("%02d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent to the device only when the drag ends, not on every progress
                // step, and nothing is sent while mBluzManager is null.
                if (MainActivity.mBluzManager != null) {
                    MainActivity.mBluzManager.setVolume(seekBar.getProgress());
                }
            }
        });
        //在底部显示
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
        // Dismissing the dialog here also stops volume events from reaching its seek bar, because
        // that update requires isShowing.
        if (dialogPlus != null && dialogPlus.isShowing()) {
            dialogPlus.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it the bus would keep a reference to
        // the destroyed activity and keep calling its handlers.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the name and play state each time the screen comes to the front, and starts
        // the disc rotation on first show; the favorite icon is not refreshed here.
        MusicUsbBean musicUsbBean = CardActivity.musicUsbList.get(CardActivity.currID - 1);
        mainMusicMusicName.setText(musicUsbBean.getMusicName());
        if (CardActivity.mPlayState == 1) {
            musicPlayButton.setImageResource(R.drawable.xm_music_stop);
            //圈准播放
            startRotateAnimation();
        } else {
            musicPlayButton.setImageResource(R.drawable.xm_music_play);
            imAmble.clearAnimation();
        }
    }

    private void startRotateAnimation() {
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tips);
            // Linear interpolation keeps the speed constant, and fillAfter holds the last frame's
            // transform once the animation ends instead of snapping back.
            operatingAnim.setInterpolator(new LinearInterpolator());
            operatingAnim.setFillAfter(true);
        }
        // Clearing first restarts the rotation from its beginning when it is already running, for
        // example when a second play-state message arrives.
        imAmble.clearAnimation();
        imAmble.startAnimation(operatingAnim);
    }
}
