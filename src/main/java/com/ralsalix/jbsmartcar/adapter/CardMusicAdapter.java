/*
 * Supplies rows for a USB/card music list, showing either every track or only favourites depending
 * on the static mode in CardActivity. In favourite mode each row position is turned into an index
 * into the full track list through the activity's mapping_music_usb_favorite_indexs. Counting,
 * item lookup, rendering and the favourite toggle all use that same translation. getView marks the
 * current track and wires a heart button that asks the activity to add or remove the favourite.
 */
package com.ralsalix.jbsmartcar.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.CardActivity;
import com.ralsalix.jbsmartcar.bean.MusicUsbBean;
import com.ralsalix.jbsmartcar.customview.PlayingAnimationBar;

import java.util.List;

public class CardMusicAdapter extends BaseAdapter {
    /**
     * Typed as CardActivity because the adapter reads its favourite mapping and calls its
     * add/remove favourite methods.
     */
    private CardActivity context;
    private List<MusicUsbBean> musicList;

    public CardMusicAdapter(CardActivity context, List<MusicUsbBean> musicList){
        this.context=context;
        this.musicList=musicList;
    }
    @Override
    public int getCount() {
        if (CardActivity.currentUsbMusicMode==CardActivity.MUSIC_USB_MODE_ALL){
            return musicList.size();
        }
        return context.mapping_music_usb_favorite_indexs.size();
    }

    @Override
    public Object getItem(int position) {
        if (CardActivity.currentUsbMusicMode==CardActivity.MUSIC_USB_MODE_ALL){
            return musicList.get(position);
        }
        // A filtered position maps to a full-list index: with mapping [4, 9], position 1 returns
        // musicList.get(9).
        int index = context.mapping_music_usb_favorite_indexs.get(position);
        return musicList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int index;
        // Any mode other than favourite uses the position directly, like the all-tracks mode.
        if (CardActivity.currentUsbMusicMode==CardActivity.MUSIC_USB_MODE_FAVORITED){
            index = context.mapping_music_usb_favorite_indexs.get(position);
        }else {
            index=position;
        }
        Holder holder;
        // Rows are recycled, so every property set below must also be reset in the other branch,
        // or state from a previous row remains.
        if (convertView==null){
            holder=new Holder();
            convertView= LayoutInflater.from(context).inflate(R.layout.card_music_list_item,null);
            holder.name=convertView.findViewById(R.id.music_list_musicName);
            holder.index=convertView.findViewById(R.id.music_list_index);
            holder.log=convertView.findViewById(R.id.music_item_log);
            holder.cardMusicFavorite=convertView.findViewById(R.id.usb_music_list_favorite);
            convertView.setTag(holder);
        }else {
            holder=(Holder) convertView.getTag();
        }
        MusicUsbBean musicBean = musicList.get(index);
        holder.name.setText(musicBean.getMusicName());
        // Numbering follows the visible position, so favourite rows read 1, 2, 3 even when they
        // map to tracks 4, 9, 12.
        holder.index.setText((position+1)+".");
        //是否取消标识log
        if (index==CardActivity.currID-1){
            // currID is compared one lower than the index, so currID 3 marks the track at index 2;
            // the animated bar runs only while mPlayState is 1.
            holder.index.setVisibility(View.INVISIBLE);
            holder.log.setVisibility(View.VISIBLE);
            if (CardActivity.mPlayState==1){
                holder.log.setPlayAnimation(true);
                holder.log.invalidate();
            }else {
                holder.log.setPlayAnimation(false);
                holder.log.invalidate();
            }
            //歌名滚动
            holder.name.setSingleLine(true);
            // A TextView only scrolls its marquee while selected, so this call is what starts the
            // scrolling.
            holder.name.setSelected(true);
            holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }else {
            // Stopping the animation here keeps a recycled row that last showed the current track
            // from still animating.
            holder.log.setPlayAnimation(false);
            holder.log.setVisibility(View.INVISIBLE);
            holder.index.setVisibility(View.VISIBLE);
            //歌名不滚动，超过的显示...
            holder.name.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (musicBean.getIsFavorites()){
            holder.cardMusicFavorite.setImageResource(R.drawable.favorited);
        }else {
            holder.cardMusicFavorite.setImageResource(R.drawable.unfavorited);
        }
        // The index is recomputed at click time from the current mode, and the favourite flag is
        // read from the static CardActivity.musicUsbList rather than this adapter's list.
        holder.cardMusicFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex=position;
                if (CardActivity.currentUsbMusicMode==CardActivity.MUSIC_USB_MODE_FAVORITED){
                    currentIndex=context.mapping_music_usb_favorite_indexs.get(position);
                }
                if (CardActivity.musicUsbList.get(currentIndex).getIsFavorites()){
                    context.removeUsbFavoriteSong(currentIndex);
                }else {
                    context.addUsbFavoriteSong(currentIndex);
                }
            }
        });

        return convertView;
    }
    private class Holder{
        private TextView name;
        private TextView index;
        private PlayingAnimationBar log;
        private ImageView cardMusicFavorite;
    }
}
