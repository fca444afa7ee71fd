/*
 * Renders each DeviceEntry as a row showing a device name and a status label chosen from the
 * entry's integer state. getView always inflates a fresh row and ignores any recycled view, so
 * each row is built from scratch from the current list contents. A missing device gets a
 * placeholder name, and the state number selects a string resource and a text colour.
 */
package com.ralsalix.jbsmartcar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.bean.DeviceEntry;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private List<DeviceEntry> mItems;
    private LayoutInflater mInflater;

    public DeviceListAdapter( Context context, List<DeviceEntry> list) {
        mItems = list;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The recycled convertView is replaced, so no view is reused and no holder is needed; any
        // state without a matching case keeps the label as inflated from the layout.
        convertView = mInflater.inflate(R.layout.device_list_item, null);
        TextView deviceName = convertView
                .findViewById(R.id.device_name_textView);
        TextView deviceState = convertView
                .findViewById(R.id.device_state_textView);
        DeviceEntry entry = mItems.get(position);
        // An entry with no device shows a fixed placeholder name instead of a Bluetooth device
        // name.
        if (entry.device == null) {
            deviceName.setText("Audio_SPP_Stub");
        } else {
            deviceName.setText(entry.device.getName());
        }
        // States 1, 2, 3 and 5 and 11 through 14 each select a string resource; every case except
        // 11 uses the music_item_color resource.
        switch (entry.state) {
            case 2:
                deviceState.setTextColor(parent.getResources().getColor(R.color.music_item_color));
                deviceState.setText(parent.getResources().getString(
                        R.string.a2dp_connecting));
                break;
            case 1:
                deviceState.setTextColor(parent.getResources().getColor(R.color.music_item_color));
                deviceState.setText(parent.getResources().getString(
                        R.string.a2dp_connected));
                break;
            case 3:
                deviceState.setTextColor(parent.getResources().getColor(R.color.music_item_color));
                deviceState.setText(parent.getResources().getString(
                        R.string.a2dp_disconnect));
                break;

            case 5:
                deviceState.setTextColor(parent.getResources().getColor(R.color.music_item_color));
                deviceState.setText(parent.getResources().getString(
                        R.string.blue_pair));
                break;

            case 11:
                // Only this state uses a colour parsed from a fixed hex string instead of a colour
                // resource.
                deviceState.setTextColor(Color.parseColor("#27AA00"));
                deviceState.setText(parent.getResources().getString(
                        R.string.spp_connected));
                break;

            case 12:
                deviceState.setTextColor(parent.getResources().getColor(R.color.music_item_color));
                deviceState.setText(parent.getResources().getString(
                        R.string.spp_connecting));
                break;

            case 13:
                deviceState.setTextColor(parent.getResources().getColor(R.color.music_item_color));
                deviceState.setText(parent.getResources().getString(
                        R.string.spp_disconnect));
                break;

            case 14:
                deviceState.setTextColor(parent.getResources().getColor(R.color.music_item_color));
                deviceState.setText(parent.getResources().getString(
                        R.string.spp_connection_fail));
                break;
        }
        return convertView;
    }

}
