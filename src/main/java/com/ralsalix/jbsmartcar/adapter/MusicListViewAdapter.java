/*
 * Supplies rows for the local music list, showing every track or only favourites according to the
 * static mode in MainActivity. In favourite mode each row position is mapped through the
 * activity's mapping_music_favorite_indexs to an index into the full list. Every row shows its
 * number, title, artist, favourite heart and album thumbnail. The current track is taken from
 * MainActivity.play_id and is drawn with an animated bar in place of its number. Tapping the heart
 * calls the activity's add or remove favourite method.
 */
package com.ralsalix.jbsmartcar.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ralsalix.jbsmartcar.R;
import com.ralsalix.jbsmartcar.activity.MainActivity;
import com.ralsalix.jbsmartcar.bean.MusicBean;
import com.ralsalix.jbsmartcar.customview.PlayingAnimationBar;

import java.util.List;

public class MusicListViewAdapter extends BaseAdapter {

	private List<MusicBean> musicList;
	private MainActivity context;

	public MusicListViewAdapter(Context context,List<MusicBean> list){
		musicList=list;
		// The cast means the adapter works only with a MainActivity; any other Context throws
		// ClassCastException here.
		this.context = (MainActivity) context;
	}
	//需要考虑时currentmode的变化，来重新显示页面
	@Override
	public int getCount() {
		if (MainActivity.currentMusicMode == MainActivity.MUSIC_MODE_ALL){
			return musicList.size();
		}else {
			return context.mapping_music_favorite_indexs.size();
		}
	}

	@Override
	public Object getItem(int position) {

		if (MainActivity.currentMusicMode == MainActivity.MUSIC_MODE_ALL){
			return musicList.get(position);
		}else{
			// A filtered position maps to a full-list index: with mapping [2, 7], position 1
			// returns musicList.get(7).
			int index = context.mapping_music_favorite_indexs.get(position);
			return musicList.get(index);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index;
		//得到当前可以获取的位置
		if (MainActivity.currentMusicMode == MainActivity.MUSIC_MODE_FAVORITED){
			index = context.mapping_music_favorite_indexs.get(position);
		}else {
			index = position;
		}
		final ItemViewHolder holder;
		// Rows are recycled, so each visual property set below is set in both branches to
		// overwrite the previous row's state.
		if(convertView == null){
			//填充布局获取视图
			convertView = LayoutInflater.from(context).inflate(R.layout.music_list_item, null);
			holder = new ItemViewHolder();
			holder.musicIndex = convertView.findViewById(R.id.music_list_index);
			holder.musicName = convertView.findViewById(R.id.music_list_musicName);
			holder.musicAuthor = convertView.findViewById(R.id.music_list_author);
			holder.log = convertView.findViewById(R.id.music_item_log);
			holder.musicFavorite = convertView.findViewById(R.id.music_list_favorite);
			holder.thumbnail = convertView.findViewById(R.id.songThumbnail);
			convertView.setTag(holder);
		}else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		MusicBean musicBean = musicList.get(index);
		//position为累加索引号
		holder.musicIndex.setText((position + 1) + ".");
		holder.musicName.setText(musicBean.getMusicName());
		holder.musicAuthor.setText(musicBean.getMusicArtist());
		//显示歌曲信息
		holder.musicName.setText(musicList.get(index).getMusicName());
		holder.musicAuthor.setText(musicList.get(index).getMusicArtist());
		//将当前播放的音乐作标识
		if(index == MainActivity.play_id){
			holder.musicIndex.setVisibility(View.INVISIBLE);
			holder.log.setVisibility(View.VISIBLE);
			holder.musicAuthor.setTextColor(context.getResources().getColor(R.color.theme_color));
			if(MainActivity.mMediaPlayer!=null && MainActivity.mMediaPlayer.isPlaying()){
				holder.log.setPlayAnimation(true);
				holder.log.invalidate();
			}else {
				holder.log.setPlayAnimation(false);
				holder.log.invalidate();
			}
		}else{
			holder.log.setPlayAnimation(false);
			holder.log.setVisibility(View.INVISIBLE);
			holder.musicIndex.setVisibility(View.VISIBLE);
			// Restores the normal artist colour on a recycled row that last showed the current
			// track.
			holder.musicAuthor.setTextColor(context.getResources().getColor(R.color.music_item_color));
		}
		//收藏夹显示标识控制
		if (musicBean.getIsFavorites()){
			holder.musicFavorite.setImageResource(R.drawable.favorited);
		}else {
			holder.musicFavorite.setImageResource(R.drawable.unfavorited);
		}
		//得到专辑的uri，指向专辑所在的位置
		Uri thumbnail=MusicBean.getAlbumArtUri(musicList.get(index).getMusicAlbum_id());
		// With a URI, Picasso loads the art asynchronously and crops it to the len_45 size in both
		// directions; without one, the default image is set directly.
		if (thumbnail!=null){
			Picasso.with(context).load(thumbnail).centerCrop().resizeDimen(R.dimen.len_45,R.dimen.len_45).into(holder.thumbnail);
		}else {
			holder.thumbnail.setImageResource(R.drawable.ic_default_thumbnail);
		}

		holder.musicFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The favourite index is worked out again at click time from the current mode, and
				// the flag is read from the static MainActivity.musicList.
				int currentIndex = position;
				if (MainActivity.currentMusicMode == MainActivity.MUSIC_MODE_FAVORITED){
					currentIndex = context.mapping_music_favorite_indexs.get(position);
				}

				if (MainActivity.musicList.get(currentIndex).getIsFavorites()){
					context.removeFavoriteSong(currentIndex);
				}else {
					context.addFavoriteSong(currentIndex);
				}
			}
		});

		return convertView;
	}

	class ItemViewHolder{
		private TextView musicIndex;
		private TextView musicName;
		private TextView musicAuthor;
		private PlayingAnimationBar log;
		private ImageView musicFavorite;

		private ImageView thumbnail;

	}
}
