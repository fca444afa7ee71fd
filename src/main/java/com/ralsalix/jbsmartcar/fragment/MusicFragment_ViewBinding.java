/*
 * Connects MusicFragment's layout to the fragment. The constructor finds each required view in the
 * source and stores the ones the fragment keeps in its fields. Seven of the views get a debounced
 * click listener that calls the fragment's onClick. Views with a listener are also held here, so
 * that unbind, which may run only once, can null the fragment's fields, remove every listener and
 * drop its own references.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsalix.jbsmartcar.R;

public class MusicFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null value marks the bindings as already cleared.
     */
    private MusicFragment target;

    /**
     * Views that received a click listener are kept here only so unbind can detach it; the other
     * views are reached through the target's fields.
     */
    private View fmCardView;
    private View fmUhostView;
    private View musicFavoriteView;
    private View playPauseView;
    private View refreshButtonView;
    private View musicNextView;
    private View playStateLayoutView;

    /**
     * Each required lookup fails at once if the layout lacks the id, and the quoted description
     * names the field or method in that error. castView also fails when the view is not of the
     * requested class.
     */
    public MusicFragment_ViewBinding(final MusicFragment target, View source) {
        this.target = target;

        View view;
        //卡
        view = Utils.findRequiredView(source, R.id.fm_card, "field 'fmCard' and method 'onClick'");
        target.fmCard = Utils.castView(view, R.id.fm_card, "field 'fmCard'", ImageView.class);
        fmCardView = view;
        // All seven listeners forward to the same target.onClick, so that method must tell the
        // buttons apart by the view passed in, such as its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        //U盘
        view = Utils.findRequiredView(source, R.id.fm_uhost, "field 'fmUhost' and method 'onClick'");
        target.fmUhost = Utils.castView(view, R.id.fm_uhost, "field 'fmUhost'", ImageView.class);
        fmUhostView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Display-only views get a typed field but no listener, so unbind only nulls them.
        target.imPic = Utils.findRequiredViewAsType(source, R.id.im_pic, "field 'imPic'", ImageView.class);

        //收藏
        view = Utils.findRequiredView(source, R.id.music_favorite,"field 'music_favorite_icon' and method 'onClick'");
        target.music_favorite_icon = Utils.castView(view, R.id.music_favorite, "field 'music_favorite_icon'", ImageView.class);
        musicFavoriteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.listMusicName = Utils.findRequiredViewAsType(source, R.id.list_music_name, "field 'listMusicName'", TextView.class);

        //播放暂停
        view = Utils.findRequiredView(source, R.id.play_pause, "field 'playPause' and method 'onClick'");
        target.playPause = Utils.castView(view, R.id.play_pause, "field 'playPause'", ImageView.class);
        playPauseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        //刷新
        view = Utils.findRequiredView(source, R.id.music_refresh_button, "field 'refreshButton' and method 'onClick'");
        target.refreshButton = Utils.castView(view, R.id.music_refresh_button, "field 'refreshButton'", ImageView.class);
        refreshButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        target.phoneMusicList = Utils.findRequiredViewAsType(source, R.id.phone_music_List, "field 'phoneMusicList'", ListView.class);
        target.phone_music_ListLabel = Utils.findRequiredViewAsType(source, R.id.phone_music_ListLabel, "field 'phone_music_ListLabel'", TextView.class);

        //下一首
        view = Utils.findRequiredView(source, R.id.music_nextIv, "method 'onClick'");
        // Bound only for clicks: the fragment has no field for this view, so only the holder field
        // here keeps it for unbind.
        musicNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        //显示内容
        view = Utils.findRequiredView(source, R.id.music_play_state_layout, "method 'onClick'");
        playStateLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * The target is cleared before anything else, so a second call throws instead of running the
     * cleanup again. Fields are then nulled and each stored view's listener is removed, which
     * drops the listener's reference to the fragment.
     */
    @Override
    public void unbind() {
        MusicFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fmCard = null;
        target.fmUhost = null;
        target.imPic = null;
        target.music_favorite_icon = null;
        target.listMusicName = null;
        target.playPause = null;
        target.refreshButton = null;
        target.phoneMusicList = null;
        target.phone_music_ListLabel = null;

        fmCardView.setOnClickListener(null);
        fmCardView = null;
        fmUhostView.setOnClickListener(null);
        fmUhostView = null;
        musicFavoriteView.setOnClickListener(null);
        musicFavoriteView = null;
        playPauseView.setOnClickListener(null);
        playPauseView = null;
        refreshButtonView.setOnClickListener(null);
        refreshButtonView = null;
        musicNextView.setOnClickListener(null);
        musicNextView = null;
        playStateLayoutView.setOnClickListener(null);
        playStateLayoutView = null;
    }
}
