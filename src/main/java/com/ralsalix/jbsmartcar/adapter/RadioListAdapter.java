/*
 * Lists saved FM stations, shows each channel as a frequency, and draws the row chosen with
 * setSelectIndex in bold. Each row's delete button removes that channel from the myradio table and
 * from the in-memory list, then refreshes the view. Both refreshes are posted through
 * MainActivity's runOnUiThread, so the Context given must be a MainActivity.
 */
package com.ralsalix.jbsmartcar.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.bean.RadioBean;
import com.ralsalix.jbsmartcar.utils.RadioListDbHelper;

import java.util.List;

public class RadioListAdapter extends BaseAdapter {
    private List<RadioBean> list;
    private Context context;
    /**
     * -1 matches no position, so no row is bold until an index is selected.
     */
    private int currentItem=-1;

    public RadioListAdapter(Context context, List<RadioBean> list) {
        this.context=context;
        this.list=list;
    }
    /**
     * Only the index is stored; the redraw is posted with runOnUiThread, so callers on other
     * threads can trigger it.
     */
    public void setSelectIndex(int i) {
        currentItem= i;
        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.radio_listitem, null);
            holder = new ItemViewHolder();
            holder.channel = convertView.findViewById(R.id.fm_fm);
            holder.del = convertView.findViewById(R.id.fm_pop_delete);
            convertView.setTag(holder);
        }else{
            holder = (ItemViewHolder) convertView.getTag();
        }
        final RadioBean data = list.get(position);
        // The stored channel is divided by ten: 1015 is shown as FM 101.5 MHZ.
        holder.channel.setText("FM "+String.format("%.1f",(float)data.getChannel()/10)+ " MHZ");
        //如果该item的position等于之前记录的值  就将标题加粗
        if(position==currentItem){
            holder.channel.setTextColor(context.getResources().getColor(R.color.main_black));
            holder.channel.setTypeface(Typeface.DEFAULT_BOLD);
        }else{
            // Both branches set the same colour; only the typeface differs, and this branch resets
            // bold text on recycled rows.
            holder.channel.setTextColor(context.getResources().getColor(R.color.main_black));
            holder.channel.setTypeface(Typeface.DEFAULT);
        }
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete matches on channel value, so every saved row with that channel is
                // removed from the table before the item at this bound position is dropped from
                // the list.
                RadioListDbHelper dbHelper = new RadioListDbHelper(context);
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                db.execSQL("delete from myradio where channel = '"+data.getChannel()+"'");
                db.close();
                list.remove(position);
                ((MainActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        });

        return convertView;
    }


    private class ItemViewHolder{
        private TextView channel;
        private ImageView del;

    }
}
