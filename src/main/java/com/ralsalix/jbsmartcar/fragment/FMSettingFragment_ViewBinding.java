/*
 * Binds FMSettingFragment to its inflated layout in ButterKnife style. The constructor looks up
 * each required view by id, casts it and assigns it to a fragment field. It also routes the four
 * button clicks to onViewClicked through debouncing listeners and keeps those button views so
 * unbind can detach them. unbind nulls every field it set and throws if called twice.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.customview.MyCustomSeekBar;
import com.ralsalix.jbsmartcar.customview.WheelFMView;

import info.hoang8f.android.segmented.SegmentedGroup;

public class FMSettingFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null target marks the bindings as already cleared.
     */
    private FMSettingFragment target;

    /**
     * Kept only so unbind can remove the click listeners from these views.
     */
    private View viewFmBack;
    private View viewFmNext;
    private View viewFmAdd;
    private View viewFmList;
    public FMSettingFragment_ViewBinding(final FMSettingFragment target, View source) {
        this.target = target;
        View view;
        // Throws if the id is missing or the view has another type; the quoted string names the
        // field in that error.
        target.fmValueTextView = Utils.findRequiredViewAsType(source, R.id.fm_value_textView, "field 'fmValueTextView'", TextView.class);
        target.fmAddSeekBar = Utils.findRequiredViewAsType(source, R.id.fm_add_seekBar, "field 'fmAddSeekBar'", MyCustomSeekBar.class);

        target.currentV = Utils.findRequiredViewAsType(source, R.id.current_V, "field 'currentV'", TextView.class);
        target.fmSwitchBtn = Utils.findRequiredViewAsType(source, R.id.fm_switchBtn, "field 'fmSwitchBtn'",SegmentedGroup.class);
        target.fmWheelView = Utils.findRequiredViewAsType(source, R.id.fm_wheel_view, "field 'fmWheelView'",WheelFMView.class);
        target.fmRateParentLayout = Utils.findRequiredViewAsType(source, R.id.fm_rate_parent_layout, "field 'fmRateParentLayout'",ConstraintLayout.class);
        target.titleLayout = Utils.findRequiredViewAsType(source,R.id.title_top_layout,"field 'titleLayout'", RelativeLayout.class);
        target.wheelParentLayout = Utils.findRequiredViewAsType(source, R.id.wheel_layout, "field 'wheelParentLayout'", LinearLayout.class);
        target.ruleTv = Utils.findRequiredViewAsType(source, R.id.ruleTv, "field 'ruleTv'", RadioButton.class);
        target.compassTv = Utils.findRequiredViewAsType(source, R.id.compassTv, "field 'compassTv'", RadioButton.class);

        // All four buttons call the same method, which switches on the clicked view's id.
        view = Utils.findRequiredView(source, R.id.fm_back, "method 'onViewClicked'");
        viewFmBack = view;
        // ButterKnife's debouncing listener ignores repeated clicks arriving in quick succession,
        // so a fast double tap does not step the frequency twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.fm_next, "method 'onViewClicked'");
        viewFmNext = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.fm_add, "method 'onViewClicked'");
        viewFmAdd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.fm_list, "method 'onViewClicked'");
        viewFmList = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // target is nulled before the fields are cleared, so a second call fails at the check
        // instead of clearing twice.
        FMSettingFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, any fragment code that touches these views would get null, which is why the
        // fragment stops polling before its view is destroyed.
        target.fmValueTextView = null;
        target.fmAddSeekBar = null;
        target.currentV = null;
        target.fmSwitchBtn = null;
        target.fmWheelView = null;
        target.fmRateParentLayout = null;
        target.titleLayout  = null;
        target.wheelParentLayout = null;
        target.ruleTv = null;
        target.compassTv = null;

        // Each listener is removed before the reference is dropped, so the buttons no longer call
        // back into the fragment.
        viewFmBack.setOnClickListener(null);
        viewFmBack = null;
        viewFmNext.setOnClickListener(null);
        viewFmNext = null;
        viewFmAdd.setOnClickListener(null);
        viewFmAdd = null;
        viewFmList.setOnClickListener(null);
        viewFmList = null;
    }
}
