/*
 * Shows and controls the FM frequency of a connected device, held as an integer in tenths of MHz
 * in MainActivity.currFM (1012 is shown as 101.2). The seek bar, the wheel, the back and next
 * buttons and the saved-channel list all write currFM and then call sendData, which sends it
 * through BluzManager. While the fragment is resumed, queryRunnable sends a query command once a
 * second. Values passed in through refreshFMData update the views and reopen the isReply gate so
 * the next query can go out. Saved channels are loaded from RadioListDbHelper into fmList when the
 * view is created, and fm_add adds to both the database and the list.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.actions.ibluz.manager.BluzManager;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.adapter.RadioListAdapter;
import com.ralsalix.jbsmartcar.bean.RadioBean;
import com.ralsalix.jbsmartcar.customview.MyCustomSeekBar;
import com.ralsalix.jbsmartcar.customview.WheelFMView;
import com.ralsalix.jbsmartcar.utils.BusMessage;
import com.ralsalix.jbsmartcar.utils.RadioListDbHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FMSettingFragment extends Fragment {
    @BindView(R.id.fm_value_textView)
    TextView   fmValueTextView;
    @BindView(R.id.fm_add_seekBar)
    MyCustomSeekBar fmAddSeekBar;
    @BindView(R.id.current_V)
    TextView currentV;
    @BindView(R.id.fm_switchBtn)
    SegmentedGroup fmSwitchBtn;
    @BindView(R.id.fm_wheel_view)
    WheelFMView fmWheelView;
    @BindView(R.id.fm_rate_parent_layout)
    ConstraintLayout fmRateParentLayout;
    @BindView(R.id.title_top_layout)
    RelativeLayout   titleLayout;
    @BindView(R.id.wheel_layout)
    LinearLayout     wheelParentLayout;
    @BindView(R.id.ruleTv)
    RadioButton      ruleTv;
    @BindView(R.id.compassTv)
    RadioButton      compassTv;
    /**
     * Holds the result of ButterKnife.bind; onDestroyView calls unbind on it, which clears the
     * bound view fields.
     */
    Unbinder unbinder;
    private MainActivity mActivity;
    /**
     * Runs queryRunnable; onPause removes its callbacks, which is the only thing that ends the
     * self-rescheduling loop.
     */
    private Handler queryHandler = new Handler();
    /**
     * Gates polling so only one query is outstanding. It is cleared when a query is sent, and set
     * again by refreshFMData or onResume.
     */
    private boolean isReply      = true;
    /**
     * In-memory copy of the saved channels, refilled in onCreateView and appended by fm_add. The
     * list dialog adapter is built on this same list.
     */
    private ArrayList<RadioBean> fmList;
    /**
     * Frequency bounds in tenths of MHz, 1080 being 108.0 and 760 being 76.0; only the back and
     * next buttons use them, to wrap around.
     */
    public static final int MAX_FREQUENCY = 1080;
    public static final int MIN_FREQUENCY = 760;

    /**
     * fmList is created here so it exists before onCreateView or a click uses it.
     */
    public FMSettingFragment() {
        // Required empty public constructor
        fmList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fm, container, false);
        mActivity = (MainActivity) getActivity();
        // Must run before any bound field below is touched, or those fields are still null.
        unbinder = ButterKnife.bind(this, view);
        //加载字体
        Typeface.createFromAsset(getActivity().getAssets(), "digifac_normal.ttf");
        // While dragging, only the label and currFM change; the command goes to the device on
        // touch-up alone, so one drag sends one frequency. For example, progress 985 shows "98.5".
        fmAddSeekBar.setOnSeekBarProgressChange(new MyCustomSeekBar.OnSeekBarProgressChange() {
            @Override
            public void onProgressChange(int progress) {
                fmValueTextView.setText(String.valueOf(progress / 10f));
                mActivity.currFM = progress;

            }

            @Override
            public void onTouchUpChange(int progress) {
                fmValueTextView.setText(String.valueOf(progress / 10f));
                mActivity.currFM = progress;
                // sendData dereferences mBluzManager, so nothing is sent while disconnected.
                if (MainActivity.mBluzManager != null) {
                    sendData(progress);
                }
            }
        });
        // Starts with the ruler button highlighted; onCheckedChanged keeps the two colours in step
        // afterwards.
        ruleTv.setTextColor(getResources().getColor(R.color.main_black));
        compassTv.setTextColor(getResources().getColor(R.color.inactive_color));
        fmSwitchBtn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching mode swaps which layout is visible and pushes currFM (and the voltage,
                // for the wheel) into the newly shown control, so a hidden control that missed
                // updates catches up.
                switch (i) {
                    case R.id.ruleTv:
                        fmRateParentLayout.setVisibility(View.VISIBLE);
                        wheelParentLayout.setVisibility(View.INVISIBLE);
                        fmAddSeekBar.setProgress(mActivity.currFM, true);
                        ruleTv.setTextColor(getResources().getColor(R.color.main_black));
                        compassTv.setTextColor(getResources().getColor(R.color.inactive_color));
                        break;
                    case R.id.compassTv:
                        fmRateParentLayout.setVisibility(View.INVISIBLE);
                        wheelParentLayout.setVisibility(View.VISIBLE);
                        fmWheelView.setValue(mActivity.currFM, mActivity.currVoltage, true);
                        ruleTv.setTextColor(getResources().getColor(R.color.inactive_color));
                        compassTv.setTextColor(getResources().getColor(R.color.main_black));
                        break;
                }
            }
        });
        fmWheelView.setOnValueChangeListener(new WheelFMView.onValueChangeListener() {
            @Override
            public void onValueChange(int value) {
                fmValueTextView.setText(String.valueOf(value / 10f));
                mActivity.currFM = value;
            }

            // Unlike the seek bar's touch-up, this one also moves the hidden seek bar, without
            // animation, so both controls agree.
            @Override
            public void onTouchUpChange(int progress) {
                fmValueTextView.setText(String.valueOf(progress / 10f));
                mActivity.currFM = progress;
                fmAddSeekBar.setProgress(mActivity.currFM, false);
                if (MainActivity.mBluzManager != null) {
                    sendData(progress);
                }
            }
        });

        // Shows stored values only when connected. A voltage of 0 hides the label; otherwise it is
        // in tenths of volts, so 124 shows "12.4V".
        if (MainActivity.mBluzManager != null) {
            fmValueTextView.setText(String.format("%.1f", mActivity.currFM / 10f));
            if (mActivity.currVoltage == 0){
                currentV.setVisibility(View.GONE);
            }else {
                currentV.setVisibility(View.VISIBLE);
                currentV.setText(String.format("%.1f%s", mActivity.currVoltage / 10f, "V"));
            }
        }
        RadioListDbHelper radioListDbHelper = new RadioListDbHelper(mActivity);
        ArrayList<RadioBean> radioList = radioListDbHelper.getAllChannel(radioListDbHelper);
        // Clearing first keeps a recreated view from duplicating the channels already in fmList.
        fmList.clear();
        fmList.addAll(radioList);
        return view;
    }

    /**
     * 立刻刷新收到的数据。
     */
    public void refreshFMData(int value, int voltage) {
        // Reset before the change check, so polling resumes even when the reported values are
        // unchanged.
        isReply = true;
        // Only the visible control is updated: ruler mode refreshes the seek bar, label and
        // voltage, and wheel mode refreshes the wheel. This reads bound views, so it must be
        // called only while the view exists.
        if (mActivity.currFM != value || mActivity.currVoltage != voltage) {
            mActivity.currFM = value;
            mActivity.currVoltage = voltage;
            if (fmSwitchBtn.getCheckedRadioButtonId() == R.id.ruleTv) {
                fmAddSeekBar.setProgress(value, true);
                fmValueTextView.setText(String.format("%.1f", value / 10f));
                if (voltage == 0){
                    currentV.setVisibility(View.GONE);
                }else {
                    currentV.setVisibility(View.VISIBLE);
                    currentV.setText(String.format("%.1f%s", voltage / 10f, "V"));
                }
            } else {
                fmWheelView.setValue(value, mActivity.currVoltage, true);
            }
        }
    }

    /**
     * Sends the frequency in both integer arguments with an empty payload. The caller must make
     * sure mBluzManager is not null.
     */
    private void sendData(int progress) {
        MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x04, 0x81), progress, progress, new byte[0]);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainActivity.mBluzManager != null) {
            // Reset so the first tick sends a query even if the reply to the last query before
            // pausing never came.
            isReply = true;
            queryHandler.post(queryRunnable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        queryHandler.removeCallbacks(queryRunnable);
    }

    /**
     * Each tick sends a query only if connected, no query is outstanding and both controls report
     * getCanChange. It then reschedules itself after 1000 ms either way. Without a call to
     * refreshFMData, isReply stays false and no further query is sent until onResume.
     */
    private Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mBluzManager != null && isReply && fmAddSeekBar.getCanChange() && fmWheelView.getCanChange()) {
                isReply = false;
                MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(0x03, 0x83), 0x00, 0x00, new byte[0]);
            }
            queryHandler.postDelayed(queryRunnable, 1000);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onPause has already stopped the polling loop by this point; after unbind, every bound
        // field is null.
        unbinder.unbind();
    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the bus holds this fragment only while it is
        // started.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage message) {

    }

    @OnClick({R.id.fm_back, R.id.fm_next, R.id.fm_add, R.id.fm_list})
    public void onViewClicked(View view) {
        // All four buttons require a connection, even fm_list and fm_add, which send nothing;
        // otherwise the connection dialog is shown.
        if (MainActivity.mBluzManager == null) {
            mActivity.showConnectionDialog();
            return;
        }
        switch (view.getId()) {
            case R.id.fm_add:
                RadioListDbHelper radioListDbHelper = new RadioListDbHelper(mActivity);
                // The database write comes first. The loop below checks only the in-memory list,
                // to pick the toast text and to keep fmList free of duplicates.
                radioListDbHelper.setChannel(mActivity.currFM, radioListDbHelper);
                boolean isListed = false;
                for (int i = 0; i < fmList.size(); i++) {
                    if (fmList.get(i).getChannel() == mActivity.currFM) {
                        isListed = true;
                        break;
                    }
                }
                String tip;
                if (isListed) {
                    tip = getString(R.string.fm_added_channel_already);
                } else {
                    RadioBean bean = new RadioBean();
                    bean.setChannel(mActivity.currFM);
                    fmList.add(bean);
                    tip = getString(R.string.fm_add_channel);
                }
                Toast toast = Toast.makeText(mActivity.getApplicationContext(),
                        tip, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                break;
            case R.id.fm_back:
                // An out-of-range value, such as 0 before any data arrives, is first reset to 760.
                // Back then wraps 760 to 1080 and otherwise steps down 0.1 MHz, so 1012 becomes
                // 1011.
                if (mActivity.currFM < MIN_FREQUENCY || mActivity.currFM > MAX_FREQUENCY) {
                    mActivity.currFM = MIN_FREQUENCY;
                }
                if (mActivity.currFM - 1 < MIN_FREQUENCY) {
                    mActivity.currFM = MAX_FREQUENCY;
                } else {
                    mActivity.currFM -= 1;
                }
                fmAddSeekBar.setProgress(mActivity.currFM, true);
                fmValueTextView.setText(String.format("%.1f", mActivity.currFM / 10f));
                // Safe to call without a check, because the method returned early above when
                // mBluzManager is null.
                sendData(mActivity.currFM);

                break;
            case R.id.fm_next:
                // Same reset as back. Next wraps 1080 to 760 and otherwise steps up, so a reset
                // value of 760 becomes 761.
                if (mActivity.currFM < MIN_FREQUENCY || mActivity.currFM > MAX_FREQUENCY) {
                    mActivity.currFM = MIN_FREQUENCY;
                }
                if (mActivity.currFM + 1 > MAX_FREQUENCY) {
                    mActivity.currFM = MIN_FREQUENCY;
                } else {
                    mActivity.currFM += 1;
                }
                fmAddSeekBar.setProgress(mActivity.currFM, true);
                fmValueTextView.setText(String.format("%.1f", mActivity.currFM / 10f));
                sendData(mActivity.currFM);

                break;
            case R.id.fm_list:
                showRadioListPopView();

                break;
        }
    }

    /**
     * 显示电台列表弹窗
     */
    private void showRadioListPopView() {
        //为弹出框设置adapter
        final RadioListAdapter radioListAdapter = new RadioListAdapter(mActivity, fmList);
        // Inflated without a parent; the dialog supplies the container through its ViewHolder.
        View headerView = LayoutInflater.from(mActivity)
                .inflate(R.layout.radio_list, null);
        ListView listView = headerView.findViewById(R.id.fm_list);
        listView.setAdapter(radioListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking an entry tunes to it as back/next do: seek bar, label and device.
                mActivity.currFM = fmList.get(i).getChannel();
                fmAddSeekBar.setProgress(mActivity.currFM, true);
                fmValueTextView.setText(String.format("%.1f", mActivity.currFM / 10f));
                // The list can outlive the connection, and sendData needs the manager.
                if (MainActivity.mBluzManager != null) {
                    sendData(mActivity.currFM);
                }
                // Marks the tapped row in the adapter.
                radioListAdapter.setSelectIndex(i);

            }
        });

        // Cancelable bottom sheet. Its own item listener does nothing, because taps are handled by
        // the ListView listener above.
        DialogPlus.newDialog(mActivity)
                .setCancelable(true)
                .setGravity(Gravity.BOTTOM)
                .setContentHolder(new ViewHolder(headerView))
                .setInAnimation(R.anim.slide_in_bottom)
                .setOutAnimation(R.anim.slide_out_bottom)
                .setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                    }
                })
                .create().show();
    }

}
