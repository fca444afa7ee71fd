/*
 * Connects MusicUsbPlayStateActivity to its layout. It looks up the four bound views by id, casts
 * them to the field types and wires six clickable views to onViewClicked through debouncing click
 * listeners. Each clickable view is also kept in a private field so unbind can remove its listener
 * and drop the reference. The lookups need the layout to be inflated before the constructor runs,
 * and unbind may run only once.
 */
package com.ralsalix.jbsmartcar.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsalix.jbsmartcar.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MusicUsbPlayStateActivity_ViewBinding implements Unbinder {
  private MusicUsbPlayStateActivity target;

  /**
   * References to every clickable view, kept only so unbind can detach their listeners; four of
   * these views are not fields of the target at all.
   */
  private View musicPlayButtonView;
  private View musicPlayStateFavoritedView;
  private View musicPlayBackButtonView;
  private View musicPreviousButtonView;
  private View musicNextButtonView;
  private View soundImageButtonView;

  public MusicUsbPlayStateActivity_ViewBinding(MusicUsbPlayStateActivity target) {
    // Without an explicit root view, the lookups search the activity's whole window.
    this(target, target.getWindow().getDecorView());
  }

  public MusicUsbPlayStateActivity_ViewBinding(final MusicUsbPlayStateActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description when the id is missing or the view
    // has another type, so layout mismatches show up at bind time rather than as nulls later.
    target.mainMusicMusicName = Utils.findRequiredViewAsType(source, R.id.card_main_music_musicName, "field 'mainMusicMusicName'", TextView.class);
    target.imAmble = Utils.findRequiredViewAsType(source, R.id.card_im_amble, "field 'imAmble'", CircleImageView.class);
    // The play button is both a field and a click target, so it is found once, cast to ImageView
    // and then given a listener.
    view = Utils.findRequiredView(source, R.id.card_music_play_button, "field 'musicPlayButton' and method 'onViewClicked'");
    target.musicPlayButton = Utils.castView(view, R.id.card_music_play_button, "field 'musicPlayButton'", ImageView.class);
    musicPlayButtonView = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // then passes the clicked view to onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_music_play_state_favorited, "field 'musicPlayStateFavorited' and method 'onViewClicked'");
    target.musicPlayStateFavorited = Utils.castView(view, R.id.card_music_play_state_favorited, "field 'musicPlayStateFavorited'", ImageView.class);
    musicPlayStateFavoritedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // Back, previous, next and sound are method-only bindings: each gets a listener but no field
    // in the target.
    view = Utils.findRequiredView(source, R.id.card_music_play_back_button, "method 'onViewClicked'");
    musicPlayBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_music_previous_button, "method 'onViewClicked'");
    musicPreviousButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_music_next_button, "method 'onViewClicked'");
    musicNextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_sound_image_button, "method 'onViewClicked'");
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
    MusicUsbPlayStateActivity target = this.target;
    // A second call fails with an exception instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so any repeated call hits the check above.
    this.target = null;

    // Nulls the target's view fields so the activity holds no references to views after unbinding.
    target.mainMusicMusicName = null;
    target.imAmble = null;
    target.musicPlayButton = null;
    target.musicPlayStateFavorited = null;

    // Each listener is removed before its reference is dropped, so a view that outlives the
    // binding no longer calls into the activity.
    musicPlayButtonView.setOnClickListener(null);
    musicPlayButtonView = null;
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
