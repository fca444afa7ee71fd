/*
 * Lists Bluetooth devices found by the device connector that MainActivity supplies, and lets the
 * user connect to or disconnect from them. A scan can start from the search button,
 * pull-to-refresh, onResume or Bluetooth turning on. Each path goes through startDiscoverBluetooth
 * or onRefresh, which check that Bluetooth, location services and the fine-location permission are
 * in place before refresh starts discovery. The discovery listener, the EventBus subscriber and
 * the adapter-state receiver all write into mDeviceEntries, the list behind DeviceListAdapter, and
 * each change is followed by notifyDataSetChanged. Everything registered in onCreateView is
 * released in onDestroyView, so the two must stay paired.
 */
package com.ralsalix.jbsmartcar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.actions.ibluz.factory.IBluzDevice;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.HelpActivity;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.adapter.DeviceListAdapter;
import com.ralsalix.jbsmartcar.bean.DeviceEntry;
import com.ralsalix.jbsmartcar.utils.BusMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;

    private MainActivity mActivity;
    /**
     * Shared by the adapter and every callback; it is only cleared and added to, never replaced,
     * because the adapter was built around this exact list instance.
     */
    private List<DeviceEntry> mDeviceEntries = new ArrayList<>();
    private DeviceListAdapter mDeviceListAdapter;
    private IBluzDevice mBluzConnector;

    private Button mSearchButton;
    /**
     * Becomes true once onFound has been called since the last startDiscovery; while it is true,
     * initEntry keeps the list instead of clearing it.
     */
    private boolean mDiscoveryStarted;
    /**
     * Counts retries made for the current scan; startDiscovery resets it to 0, and retry resets it
     * once MAX_RETRY_TIMES is used up.
     */
    private int mConnectRetryTimes;
    private static final int MAX_RETRY_TIMES = 5;
    /**
     * Created on each connect tap and dismissed on connection, on pause or when Bluetooth turns
     * off; it is null before the first tap, hence the null checks.
     */
    private ProgressDialog progressDialog;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_OFF) {
                    // The off-state cleanup runs only while the host activity reports that it is
                    // showing; otherwise the list keeps its stale entries.
                    if (mActivity.isActivityShowing()) {
                        // Switches the host's tab group back to the connect tab.
                        mActivity.rgTabs.check(R.id.conect_tab);
                        if (null != progressDialog && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        mDeviceEntries.clear();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDeviceListAdapter.notifyDataSetChanged();
                            }
                        });
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                } else if (state == BluetoothAdapter.STATE_ON) {
                    // Turning Bluetooth on starts a fresh scan through the same prerequisite
                    // checks that the search button uses.
                    refreshLayout.setRefreshing(true);
                    startDiscoverBluetooth();
                }
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connection, container, false);
        mActivity = ((MainActivity) getActivity());
        refreshLayout = view.findViewById(R.id.bluetooth_SwipeRefresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.theme_color));
        refreshLayout.setOnRefreshListener(this);
        ListView mListView = view.findViewById(R.id.fragment_bluetooth_list);

        mDeviceListAdapter = new DeviceListAdapter(mActivity, mDeviceEntries);
        mListView.setOnItemClickListener(mOnItemClickListener);

        mListView.setAdapter(mDeviceListAdapter);
        EventBus.getDefault().register(this);
        // The connector belongs to MainActivity; this fragment only attaches its discovery
        // listener, which onDestroyView detaches again.
        mBluzConnector = mActivity.getBluzConnector();
        mBluzConnector.setOnDiscoveryListener(mOnDiscoveryListener);
        mSearchButton = view.findViewById(R.id.im_search);
        view.findViewById(R.id.connection_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, HelpActivity.class);
                mActivity.startActivity(intent);
            }
        });
        view.findViewById(R.id.im_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout.setRefreshing(true);
                startDiscoverBluetooth();

            }
        });
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered on the activity rather than the fragment, and unregistered from the activity
        // in onDestroyView.
        mActivity.registerReceiver(mReceiver, filter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scans automatically only when MainActivity.mBluzManager is null; onRefresh applies the
        // same condition.
        if (MainActivity.mBluzManager == null) {
            startDiscoverBluetooth();
        }
    }

    /**
     * Each missing prerequisite ends this call after opening an enable or settings screen. The
     * scan resumes later from the receiver (Bluetooth on), from onActivityResult (location screen)
     * or from the permission result.
     */
    private void startDiscoverBluetooth() {
        if (!mBluzConnector.isEnabled()) {
            Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivity(enable);
            return;
        }

        // From API 23 on, scanning requires location services to be on (GPS or network provider)
        // and the fine-location permission; older versions go straight to refresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!isGpsEnable()) {
                Intent enableGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(enableGps, REQUEST_ENABLE_GPS);
            } else {
                checkIsNeedRequestLocation();
            }
        } else {
            refresh(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void busMessageEventBus(BusMessage busMessage) {
        if (BusMessage.BluetoothConnected == busMessage.getMessageCode()) {
            if (null != progressDialog && progressDialog.isShowing()) progressDialog.dismiss();
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            if (mBluzConnector.getConnectedDevice() != null &&
                    findEntry(mBluzConnector.getConnectedDevice()) == null &&
                    mBluzConnector.getConnectedDevice().getName() != null) {
                DeviceEntry deviceEntry = new DeviceEntry(mBluzConnector.getConnectedDevice(), 11);
                mDeviceEntries.add(deviceEntry);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                });
            }
        } else if (BusMessage.BluetoothDisconnected == busMessage.getMessageCode()) {
            mDeviceEntries.clear();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDeviceListAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DeviceEntry deviceEntry = (DeviceEntry) parent.getItemAtPosition(position);
            // Entries in state 11 get a disconnect confirmation. Any other entry starts a connect
            // behind a spinner dialog, and the outcome arrives through the EventBus subscriber or
            // onConnectionStateChanged.
            if (deviceEntry.state == 11) {
                new MaterialDialog.Builder(mActivity)
                        .content(getString(R.string.dialog_disconnect))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                mBluzConnector.disconnect(mBluzConnector.getConnectedDevice());
                            }
                        }).negativeText(getString(R.string.cancel_text)).cancelable(false).show();
            } else {
                progressDialog = new ProgressDialog(mActivity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getString(R.string.bluetooth_connecting));
                progressDialog.show();
                refreshLayout.setRefreshing(false);
                mBluzConnector.connect(deviceEntry.device);
            }
        }
    };

    /**
     * Returns true when another attempt was made. On the two listed phone models it disconnects
     * instead and still returns true. Otherwise, with the counter at 4, the fifth retry runs and
     * the counter becomes 5; the next failure resets it to 0 and returns false so the caller
     * reports the failure.
     */
    private boolean retry(BluetoothDevice device) {
        if (Build.MODEL.contains("Lenovo S939") || Build.MODEL.contains("Lenovo S898t+")) {
            mBluzConnector.disconnect(device);
        } else {
            if (mConnectRetryTimes < MAX_RETRY_TIMES) {
                mBluzConnector.retry(device);
                mConnectRetryTimes++;
            } else {
                mConnectRetryTimes = 0;
                return false;
            }
        }
        return true;
    }

    /**
     * Matches by hardware address rather than object identity, so a different BluetoothDevice
     * instance for the same device is still found; returns null when the device is not listed.
     */
    private synchronized DeviceEntry findEntry(BluetoothDevice device) {
        DeviceEntry result = null;
        for (DeviceEntry entry : mDeviceEntries) {
            if (entry.device.getAddress().equals(device.getAddress())) {
                result = entry;
                break;
            }
        }
        return result;
    }

    private IBluzDevice.OnDiscoveryListener mOnDiscoveryListener = new IBluzDevice.OnDiscoveryListener() {

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int state) {
            if (device != null) {
                DeviceEntry deviceEntry = findEntry(device);
                if (deviceEntry == null && !"".equals(device.getName())) {
                    deviceEntry = new DeviceEntry(device, state);
                    mDeviceEntries.add(deviceEntry);
                }
                switch (state) {
                    case 4:
                        state = 3;

                        if (!retry(device)) {
                            Toast.makeText(mActivity, getString(R.string.a2dp_connection_fail), Toast.LENGTH_SHORT).show();
                            showSetting();
                        }
                        break;
                    case 14:
                        state = 1;

                        if (!retry(device)) {
                            Toast.makeText(mActivity, getString(R.string.spp_connection_fail), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
                // A nameless device that is not listed has no entry to update.
                if (deviceEntry != null) {
                    deviceEntry.state = state;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onDiscoveryStarted() {
            mSearchButton.setText(R.string.blue_searching);
            refreshLayout.setRefreshing(true);
            initEntry();
        }

        @Override
        public void onDiscoveryFinished() {
            refreshLayout.setRefreshing(false);
            mSearchButton.setText(R.string.blue_search);
        }

        @Override
        public void onFound(BluetoothDevice device) {
            if (device != null &&
                    (findEntry(device) != null ||
                            device.getName() == null)) {
                // already listed or unnamed: skip
            } else {
                refreshLayout.setRefreshing(false);
                mDeviceEntries.add(new DeviceEntry(device, 3));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                });
            }
            mDiscoveryStarted = true;
        }
    };

    /**
     * Time of the last accepted hint check. Because it starts at 0, the first empty refresh only
     * records the time and shows no dialog.
     */
    private long refreshTime = 0;

    private static final int REQUEST_FINE_LOCATION = 100;
    private static final int REQUEST_BLUETOOTH_ON = 101;
    private static final int REQUEST_ENABLE_GPS = 102;

    /**
     * With showHintIfEmpty set and an empty list, the settings hint appears only when the previous
     * stamp is 2 to 5 seconds old. For example, 3000 ms shows the dialog and restamps, 1500 ms
     * does nothing, and 8000 ms restamps silently. Discovery starts either way once Bluetooth is
     * on.
     */
    public void refresh(boolean showHintIfEmpty) {
        if (mBluzConnector.isEnabled()) {
            if (showHintIfEmpty && mDeviceEntries.size() == 0) {
                long currentTime = System.currentTimeMillis();
                long delta = currentTime - refreshTime;
                if (delta > 2000) {
                    refreshTime = System.currentTimeMillis();
                    if (delta < 5000) {
                        showSetting();
                    }
                }
            }
            startDiscovery();
        } else {
            if (Build.MODEL.contains("SM-N9006")) {//N9006不请求打开蓝牙
                mBluzConnector.enable();
                startDiscovery();
            } else {
                // Empties the list so no stale devices show while Bluetooth is off; the answer to
                // the enable request returns to onActivityResult as REQUEST_BLUETOOTH_ON.
                mDeviceEntries.clear();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceListAdapter.notifyDataSetChanged();
                    }
                });
                Intent enable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enable, REQUEST_BLUETOOTH_ON);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Allowing Bluetooth reruns the full prerequisite chain; declining offers a shortcut to
        // the system Bluetooth settings.
        if (requestCode == REQUEST_BLUETOOTH_ON) {
            if (resultCode == Activity.RESULT_OK) {//点击允许打开
                startDiscoverBluetooth();
            } else if (resultCode == Activity.RESULT_CANCELED) {//点击取消
                new MaterialDialog.Builder(mActivity)
                        .content(getString(R.string.please_open_bluetooth))
                        .positiveText(getString(R.string.ok_text))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intent);
                            }
                        }).negativeText(getString(R.string.cancel_text)).show();
            }
        } else if (requestCode == REQUEST_ENABLE_GPS) {
            // The location settings screen answers no result, so location itself is checked.
            if (!isGpsEnable()) {
                new MaterialDialog.Builder(mActivity)
                        .content(getString(R.string.gps_permission_error))
                        .positiveText(getString(R.string.ok_text)).show();
            } else {
                startDiscoverBluetooth();
            }
        }
    }

    // Enable discovery mode
    private void startDiscovery() {
        // Clearing the flag before initEntry makes initEntry empty the list, so each scan starts
        // fresh apart from the connected device; the retry budget is restored as well.
        mDiscoveryStarted = false;
        mConnectRetryTimes = 0;
        initEntry();
        mBluzConnector.startDiscovery();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the EventBus, discovery-listener and receiver registrations made in onCreateView,
        // so none of them can reach this fragment's released views afterwards.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        mBluzConnector.setOnDiscoveryListener(null);
        mActivity.unregisterReceiver(mReceiver);
    }

    /**
     * True when either the GPS or the network location provider is on.
     */
    private boolean isGpsEnable() {
        LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps || network;
    }

    /**
     * Offers to open the system Bluetooth settings; cancelable(false) means only its buttons close
     * it.
     */
    private void showSetting() {
        new MaterialDialog.Builder(mActivity).content(getString(R.string.enter_application_togo_on)).positiveText(getString(R.string.ok_text)).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).negativeText(getString(R.string.cancel_text)).cancelable(false).show();
    }

    @Override
    public void onRefresh() {
        // While MainActivity.mBluzManager is set, a pull only stops the spinner and no scan
        // starts.
        if (MainActivity.mBluzManager != null) {
            refreshLayout.setRefreshing(false);
            return;
        }
        // Unlike startDiscoverBluetooth, a pull skips the check that location services are on and
        // goes straight to the permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkIsNeedRequestLocation();
        } else {
            refresh(true);
        }
    }

    private void checkIsNeedRequestLocation() {
        // With the permission already granted this goes straight to refresh(true). Otherwise the
        // permission is requested through the activity, first behind an explanatory dialog when
        // the system says a rationale should be shown.
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) { // 没有权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new MaterialDialog.Builder(mActivity).content(getString(R.string.please_gps)).positiveText(getString(R.string.ok_text)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
                    }
                }).negativeText(getString(R.string.cancel_text)).show();
            } else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
            }
        } else {
            refresh(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_FINE_LOCATION) {
            // An empty result array, as with an interrupted request, counts as denial and leads to
            // the offer of the general settings screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                refresh(true);
            } else {
                new MaterialDialog.Builder(mActivity).content(getString(R.string.gps_permission_error)).positiveText(getString(R.string.ok_text)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                }).negativeText(getString(R.string.cancel_text)).show();
            }
        }
    }

    /**
     * Keeps whatever state the list already shows for the device and falls back to defaultState
     * when it isn't listed.
     */
    private int getEntryState(BluetoothDevice device, int defaultState) {
        for (DeviceEntry entry : mDeviceEntries) {
            if (entry.device.equals(device)) {
                return entry.state;
            }
        }
        return defaultState;
    }

    /**
     * Keeps the connected device listed. The connector's connected device takes priority and
     * defaults to state 11; failing that, the A2DP-connected device defaults to state 1. Either
     * one keeps its listed state if it survived the clear. Right after startDiscovery, the list is
     * empty, so a connected device is re-added with 11.
     */
    private void initEntry() {
        if (!mDiscoveryStarted) {
            mDeviceEntries.clear();
        }

        // 3 is never stored from here: when no device is connected, d stays null and nothing is
        // added.
        int state = 3;
        BluetoothDevice d = mBluzConnector.getConnectedDevice();
        if (d != null) {
            state = getEntryState(d, 11);
        } else {
            d = mBluzConnector.getConnectedA2dpDevice();
            if (d != null) {
                state = getEntryState(d, 1);
            }
        }

        if (d != null && findEntry(d) == null) {
            mDeviceEntries.add(new DeviceEntry(d, state));
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeviceListAdapter.notifyDataSetChanged();
            }
        });
    }

}
