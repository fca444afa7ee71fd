/*
 * Wires MusicPlayStateActivity's fields and its onViewClicked handler to views in a layout, and
 * undoes that wiring on unbind. The constructor looks up each required id under the source view,
 * casts it to the field's type and assigns it. Seven clickable views get a listener that forwards
 * to target.onViewClicked and are kept here so unbind can detach them. unbind nulls every bound
 * field and listener and works only once: a second call throws IllegalStateException.
 */
package com.ralsalix.jbsmartcar.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsalix.jbsmartcar.R;

/**
 * The activity's onCreate creates this through ButterKnife.bind(this), which returns it as an
 * Unbinder.
 */
public class MusicPlayStateActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a repeated unbind is detected.
   */
  private MusicPlayStateActivity target;

  /**
   * Kept only so unbind can remove the click listeners; four of the seven have no matching field
   * on the activity.
   */
  private View musicPlayButtonView;
  private View modeViewView;
  private View musicPlayStateFavoritedView;
  private View musicPlayBackButtonView;
  private View musicPreviousButtonView;
  private View musicNextButtonView;
  private View soundImageButtonView;

  public MusicPlayStateActivity_ViewBinding(MusicPlayStateActivity target) {
    // Searches from the window's decor view, so every view in the content layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public MusicPlayStateActivity_ViewBinding(final MusicPlayStateActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type fails with an exception whose message names the
    // field given here.
    target.mainMusicMusicName = Utils.findRequiredViewAsType(source, R.id.main_music_musicName, "field 'mainMusicMusicName'", TextView.class);
    target.imAmble = Utils.findRequiredViewAsType(source, R.id.im_amble, "field 'imAmble'", ImageView.class);
    target.playCurrentTime = Utils.findRequiredViewAsType(source, R.id.play_current_time, "field 'playCurrentTime'", TextView.class);
    target.playTotalTime = Utils.findRequiredViewAsType(source, R.id.play_total_time, "field 'playTotalTime'", TextView.class);
    target.playSeekbar = Utils.findRequiredViewAsType(source, R.id.play_seekbar, "field 'playSeekbar'", SeekBar.class);
    // The play button is both assigned to a field and wired for clicks, so it is looked up untyped
    // first and cast afterwards.
    view = Utils.findRequiredView(source, R.id.music_play_button, "field 'musicPlayButton' and method 'onViewClicked'");
    target.musicPlayButton = Utils.castView(view, R.id.music_play_button, "field 'musicPlayButton'", ImageView.class);
    musicPlayButtonView = view;
    // The debouncing listener drops rapid repeated clicks before they reach onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.play_mode_ieView, "field 'modeView' and method 'onViewClicked'");
    target.modeView = Utils.castView(view, R.id.play_mode_ieView, "field 'modeView'", ImageView.class);
    modeViewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.musicAuthor = Utils.findRequiredViewAsType(source, R.id.music_author, "field 'musicAuthor'", TextView.class);
    view = Utils.findRequiredView(source, R.id.music_play_state_favorited, "field 'musicPlayStateFavorited' and method 'onViewClicked'");
    target.musicPlayStateFavorited = Utils.castView(view, R.id.music_play_state_favorited, "field 'musicPlayStateFavorited'", ImageView.class);
    musicPlayStateFavoritedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The back, previous, next and sound buttons are only wired for clicks and have no field on
    // the activity.
    view = Utils.findRequiredView(source, R.id.music_play_back_button, "method 'onViewClicked'");
    musicPlayBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_previous_button, "method 'onViewClicked'");
    musicPreviousButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.music_next_button, "method 'onViewClicked'");
    musicNextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.sound_image_button, "method 'onViewClicked'");
    soundImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    MusicPlayStateActivity target = this.target;
    // Guards against a second unbind, which would otherwise find the click views already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views.
    target.mainMusicMusicName = null;
    target.imAmble = null;
    target.playCurrentTime = null;
    target.playTotalTime = null;
    target.playSeekbar = null;
    target.musicPlayButton = null;
    target.modeView = null;
    target.musicAuthor = null;
    target.musicPlayStateFavorited = null;

    // Clearing each listener removes the anonymous listener that holds a reference to the target
    // activity.
    musicPlayButtonView.setOnClickListener(null);
    musicPlayButtonView = null;
    modeViewView.setOnClickListener(null);
    modeViewView = null;
    musicPlayStateFavoritedView.setOnClickListener(null);
    musicPlayStateFavoritedView = null;
    musicPlayBackButtonView.setOnClickListener(null);
    musicPlayBackButtonView = null;
    musicPreviousButtonView.setOnClickListener(null);
    musicPreviousButtonView = null;
    musicNextButtonView.setOnClickListener(null);
    musicNextButtonView = null;
    soundImageButtonView.setOnClickListener(null);
    soundImageButtonView = null;
  }
}
